package app.transport;

import app.session.FileMetadata;

public interface ItemHandler {

  /**
   * One callback each for added, changed and removed files.
   */
  void onFileAdded(FileMetadata fileInfo);
  void onFileChanged(FileMetadata fileInfo);
  void onFileRemoved(FileMetadata fileInfo);

}
