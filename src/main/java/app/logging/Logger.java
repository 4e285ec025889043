package app.logging;

/**
 * Log sink with per-level helpers. Every implementation is also a listener for app.session.Logger,
 * so it can be set as the relay's output.
 */
public interface Logger extends app.session.Logger.LogListener {

    boolean isLoggable(String tag, int logLevel);

    void verbose(String tag, String message);

    void debug(String tag, String message);

    void debug(String tag, String message, Throwable error);

    void info(String tag, String message);

    void warn(String tag, String message);

    void warn(String tag, String message, Throwable error);

    void error(String tag, String message);

    void error(String tag, String message, Throwable error);
}
