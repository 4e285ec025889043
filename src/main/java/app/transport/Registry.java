package app.transport;

import app.session.SharedItem;

public interface Registry {
  /**
   * Registration takes a path, but unregister and lookup take an id.
   */
  void register(String path);
  void unregister(String id);

  SharedItem lookup(String id);
}
