package app.transport;

public interface ChunkState {
    /**
     * Offset and length are byte positions held in longs; finished, last and acked are separate
     * flags.
     */
    void setOffset(long value);

    void setFinished(boolean completed);

    boolean isFinished();

    long getOffset();

    void setLength(long value);

    void setLast(boolean value);

    long getLength();

    void setAcked(boolean b);

    boolean isAcked();

    boolean isLast();
}
