/*
 * Operations a presenter drives on the uploads screen: showing and hiding the sections, clearing
 * the lists, and adding, updating or removing single rows keyed by upload id, plus a message for a
 * canceled upload. UploadsManagerActivity implements each of them by posting the work to the UI
 * thread.
 */
package com.melterio.upload.uploadManager;

public interface UploadsView {
    void showNoUploads();
    void clearLists();
    void hideFailedUploads();
    void addUploadingRow(UploadingFileInfo info);
    void showFailedUploads();
    void addFailedRow(UploadFileInfo info);
    void hideNoUploads();
    void removeUploadingRow(int uploadId);
    void removeFailedRow(int uploadId);
    void addRecentRow(UploadFileInfo info);
    void updateUploadingRow(UploadingFileInfo currentInfo);
    void showUploading();
    void hideUploading();
    void showRecentUploads();

    void showUploadCanceled(String fileName);
}
