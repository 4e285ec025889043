/*
 * Uploads the stream from UploadParams through the registry's RemoteService, forwarding progress
 * through a ProgressForwarder. The stream is closed after the upload on every path.
 */
package app.upload;

import app.session.ApiException;
import app.session.ServiceRegistry;
import app.session.SessionFactory;
import app.transport.RemoteService;

import java.io.IOException;

public class UploadTaskImpl implements FileUploadTask
{
    @Override
    public UploadResult execute(UploadParams params, ServiceRegistry services)
        throws ApiException
    {
        ProgressForwarder fw = new ProgressForwarder(this, params);
        String contentType = params.contentType;
        RemoteService service = services.get(RemoteService.class);
        // When no service is registered yet, a session is opened and the lookup is repeated.
        if (service == null)
        {
            SessionFactory.openSession(services);
            service = services.get(RemoteService.class);
        }

        try
        {
            service.upload(params.stream, params.name, params.size, contentType, fw);
        }
        finally
        {
            // The stream is closed whether or not the upload threw. A failed close raises
            // FILE_NOT_FOUND, which replaces any exception the upload had already thrown.
            try
            {
                params.stream.close();
            }
            catch (IOException e)
            {
                throw new ApiException(ApiException.ErrorCode.FILE_NOT_FOUND);
            }
        }
        UploadResult ret = new UploadResult();
        return ret;
    }
}
