package app.transport;

import app.session.SharedItem;

public interface Registry {
  /**
   * All take the item's path; remove and removeEntry both drop it, markRemoved only notifies.
   */
  void remove(String key);
  void removeEntry(String key);
  SharedItem getSharedItem(String key);
  void markRemoved(String path);
}
