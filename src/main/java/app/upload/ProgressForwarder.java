/*
 * Relays each transport progress call, with current and max unchanged, to the listener in the
 * upload params, and drops the call when that listener is null.
 */
package app.upload;

import app.transport.ProgressCallback;

class ProgressForwarder implements ProgressCallback
{
    final UploadTaskImpl            listener;
    final FileUploadTask.UploadParams     params;

    ProgressForwarder(UploadTaskImpl listener, FileUploadTask.UploadParams params)
    {
        this.listener = listener;
        this.params = params;
    }

    @Override
    public void onProgress(Long current, Long max)
    {
        if (params.listener != null)
            params.listener.onProgress(current, max);
    }
}
