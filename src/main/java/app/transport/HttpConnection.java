package app.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ProtocolException;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * An abstract HTTP connection.
 */
public interface HttpConnection {
    /**
     * Returns a connection, so calls can be chained from openConnection.
     */
    HttpConnection openConnection(String url) throws IOException;

    void setDoOutput(boolean on);

    /**
     * ProtocolException signals a method name the connection does not accept.
     */
    void setRequestMethod(String method) throws ProtocolException;

    void addRequestProperty(String field, String value);

    void setRequestProperty(String field, String value);

    void setFixedLengthStreamingMode(int length);

    void setChunkedStreamingMode(int size);

    void connect();

    void disconnect();

    /**
     * Redirects are not followed, so 302 and 303 answers reach the caller.
     */
    void disableRedirects();

    /**
     * One value in milliseconds for both the connect and the read timeout.
     */
    void setTimeout(int ms);

    OutputStream getOutputStream() throws IOException;

    InputStream getInputStream() throws IOException;

    /**
     * Null when there is no error body to read.
     */
    InputStream getErrorStream();

    int getResponseCode() throws IOException;

    String getContentEncoding();

    List<String> getHeaderList(String field);

    String getHeaderField(String field);

    /**
     * Null when the field is absent from the response headers.
     */
    List<String> getHeaderValues(String field);

    /**
     * Signals the latch once the request body is written.
     */
    void release(CountDownLatch countDownLatch);
}
