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
     * Returns a connection, so calls can be chained from open.
     */
    HttpConnection open(String url) throws IOException;

    /**
     * The latch lets other threads wait until the connection signals that it has finished.
     */
    void setCompletionLatch(CountDownLatch latch);

    void setTimeout(int seconds);

    void setRetryCount(int value);

    /**
     * ProtocolException signals a method name the connection does not accept.
     */
    void setMethod(String method) throws ProtocolException;

    void setBufferSize(int size);

    void setHeader(String key, String value);

    void addHeader(String key, String value);

    String getHeader(String key);

    List<String> getHeaders(String key);

    int getResponseCode() throws IOException;

    List<String> getCookies(String key);


    String getContentEncoding();

    void connect();

    OutputStream getOutputStream() throws IOException;

    void setDoOutput(boolean state);

    /**
     * Declares no IOException, while getResponseStream does.
     */
    InputStream getInputStream();

    InputStream getResponseStream() throws IOException;

    void close();

    void disconnect();
}
