package app.transport;

public interface StringCodec {
    String encode(String path);

    /**
     * Returns a long size for the string rather than its char count.
     */
    long sizeOf(String value);

    String decode(String path);

    String quote(String filter);

    String unquote(String filter);
}
