/*
 * Declares the upload action. UploadParams holds a named, typed stream with its byte size and an
 * optional ProgressListener, and UploadResult carries no data.
 */
package app.upload;

import app.action.Action;

import java.io.InputStream;

public interface FileUploadTask extends Action<FileUploadTask.UploadParams, FileUploadTask.UploadResult>
{
    public static class UploadParams
    {
        public String name, contentType;
        public InputStream         stream;
        public long                size;
        public ProgressListener    listener;
    }

    public static class UploadResult
    {
    }

    interface ProgressListener
    {
        public void onProgress(Long current, Long max);
    }
}
