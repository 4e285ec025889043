/*
 * Static log hub that forwards each message to a single listener; messages sent before a listener
 * is set, or after it is cleared with null, are dropped.
 */
package app.session;

public class Logger {


    static LogListener listener;

    public static void log(int priority, String tag, String message) {
        if(listener == null) return;
        listener.log(priority, tag, message);
    }

    public static void setListener(LogListener l) {
        listener = l;
    }

    public interface LogListener {
        void log(int priority, String tag, String message);
    }
}
