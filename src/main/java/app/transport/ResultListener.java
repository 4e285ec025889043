package app.transport;

import app.session.ListenerRegistry;

public interface ResultListener {

  void onResult(String id);

  /**
   * Update calls carry a callback in addition to the id that onResult receives.
   */
  void onUpdate(String id, ListenerRegistry.Callback callback);
}
