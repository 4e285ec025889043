package app.transport;

public interface Normalizer {
    /**
     * Maps a file extension to its MIME type.
     */
    String getMimeType(String fileExtension);
}
