package app.transport;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Represents a communication channel.
 */
public interface Channel {
    /**
     * Starts moving the bytes on the channel's own thread.
     */
    void start();

    /**
     * Receives progress notifications for the channel.
     */
    public interface ChannelListener {
        /**
         * Called once with the number of bytes copied.
         */
        void onCopied(long value);
    }

    /**
     * Creates channel instances.
     */
    public interface ChannelFactory {
        /**
         * Creates a new channel using the provided input and output streams.
         * @param input the input data stream
         * @param output the output data stream
         * @return the new channel
         */
        public Channel create(InputStream input, OutputStream output);
        /**
         * Creates a new channel using the provided input and output streams.
         * @param input the input data stream
         * @param output the output data stream
         * @param listener a callback for progress
         * @return the new channel
         */
        public Channel create(InputStream input, OutputStream output, Channel.ChannelListener listener);

    }

}
