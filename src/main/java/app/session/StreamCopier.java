/*
 * Runs a single copy on its own thread. open starts the thread, and run copies in 64 KiB chunks
 * until end of stream, then closes both streams. If a listener was given, it then reports the
 * total. open may be called only once, since Thread.start throws on a second call. The Factory is
 * the Channel.ChannelFactory that ComponentFactory registers.
 */
package app.session;

import app.transport.Channel;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies an input stream to an output stream on its own thread and
 * reports the number of bytes copied.
 */
public class StreamCopier extends Thread implements Channel {

    private final InputStream input;

    private final OutputStream output;

    private final Channel.ChannelListener callback;

    public StreamCopier(InputStream input, OutputStream output, Channel.ChannelListener listener) {
        this.input = input;
        this.output = output;
        this.callback = listener;
    }

    public void open() {
        start();
    }

    @Override
    public void run() {
        byte[] buf = new byte[64 * 1024];
        long totalBytesCopied = 0;

        try {
            int n;
            // A read or write error ends the loop early, and the count then holds only the bytes
            // written before the failure.
            while ((n = input.read(buf)) != -1) {
                 output.write(buf, 0, n);
                 totalBytesCopied += n;
            }

        } catch (IOException e) {
            // Do nothing
        } finally {
            // The close, the flush and the second close each have their own try, so a failure in
            // one still lets the next step run.
            try {
                input.close();
            } catch (IOException e) {
                // Ignore
            }

            try {
                output.flush();
            } catch (IOException e) {
                // Ignore
            }

            try {
                output.close();
            } catch (IOException e) {
                // Ignore
            }
        }

        // Report the byte count if anything was copied.
        if (totalBytesCopied > 0 && callback != null) {
            // This runs after the streams are closed, on the copier's thread rather than the
            // caller's. Nothing is reported for an empty stream.
            callback.onCopied(totalBytesCopied);
        }
    }

    public static class Factory implements Channel.ChannelFactory {

        @Override
        public Channel create(InputStream input, OutputStream output) {
            // Without a listener, the copy still runs and closes both streams but reports nothing.
            return new StreamCopier(input, output, null);
        }

        @Override
        public Channel create(InputStream input, OutputStream output, Channel.ChannelListener callback) {
            return new StreamCopier(input, output, callback);
        }
    }

}
