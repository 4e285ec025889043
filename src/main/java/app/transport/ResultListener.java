package app.transport;

import app.session.ListenerRegistry;

public interface ResultListener {

  void cancel(String id);

  /**
   * Start calls carry a callback in addition to the id that cancel receives.
   */
  void start(String id, ListenerRegistry.Callback callback);
}
