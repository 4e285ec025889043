package app.transport;

import java.io.InputStream;

/**
 * A source of streaming content.
 *
 */
public interface StreamSource {
    /**
     * Get the content of this stream.
     * @return the input stream
     */
    InputStream openStream();
    /**
     * Get the length of this stream.
     * @return the length of this stream
     */
    long getSize();
    /**
     * Get the name associated with this stream.
     * @return the name
     */
    String getName();

    /**
     * Builds a source from a string identifier.
     */
    interface StreamFactory {
        StreamSource create(String identifier);
    }
}
