package app.transport;

import app.session.FileMetadata;

public interface ItemHandler {

  /**
   * One callback each for a completed, failed and still running task.
   */
  void onSuccess(FileMetadata fileInfo);
  void onError(FileMetadata fileInfo);
  void onProgress(FileMetadata fileInfo);

}
