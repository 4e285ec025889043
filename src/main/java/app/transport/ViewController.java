package app.transport;

public interface ViewController {
  void show();
  void setProgress(int index);
  void hide();
  void setMessage(String id, String localizedMessage);
  /**
   * Visibility is an int code; the accepted values are defined by the implementation.
   */
  void setVisibility(int visibility);
}
