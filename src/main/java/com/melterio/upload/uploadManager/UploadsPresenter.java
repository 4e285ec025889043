/*
 * Actions the uploads screen asks of its presenter: start on resume, load the lists, and cancel or
 * retry one upload by id.
 */
package com.melterio.upload.uploadManager;

public interface UploadsPresenter {
    void cancelUpload(int uploadId);
    void retryUpload(int uploadId);
    void loadUploads();

    void start();
}
