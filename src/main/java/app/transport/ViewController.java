package app.transport;

public interface ViewController {
  void startForeground();
  void cancelUpload(int id);
  void stopForeground();
  void startUpload(String url, String folder);
  /**
   * The id is an upload id; which ids are accepted is defined by the implementation.
   */
  void resumeUpload(int id);
}
