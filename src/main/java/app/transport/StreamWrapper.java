package app.transport;

import app.session.ApiException;
import java.io.InputStream;
import java.io.OutputStream;

public interface StreamWrapper {

    /**
     * Declares ApiException, so the wrapping methods may depend on init having run first.
     */
    void init() throws ApiException;

    InputStream wrapInput(InputStream input);

    OutputStream wrapOutput(OutputStream output);
}
