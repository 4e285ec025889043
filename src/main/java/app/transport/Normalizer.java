package app.transport;

public interface Normalizer {
    /**
     * Maps a path string to its normalized form.
     */
    String normalize(String path);
}
