package app.transport;

import app.session.ApiException;
import java.io.InputStream;
import java.io.OutputStream;

public interface StreamWrapper {
    /**
     * Declares ApiException, so the wrapping methods may depend on generateKey having run first.
     */
    void generateKey() throws ApiException;
    InputStream wrapInputStream(InputStream input);
    OutputStream wrapOutputStream(OutputStream output);
}
