package app.parser;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Collects a response body in memory. toString gives the body as UTF-8 text, toByteArray the raw
 * bytes.
 */
public class ResponseBuffer extends ByteArrayOutputStream {

    @Override
    public synchronized String toString() {
        return new String(toByteArray(), StandardCharsets.UTF_8);
    }
}
