/*
 * Adds the progress value shown in an uploading row's progress bar to the fields of
 * UploadFileInfo.
 */
package com.melterio.upload.uploadManager;

public class UploadingFileInfo extends UploadFileInfo {
    public int progress;
}
