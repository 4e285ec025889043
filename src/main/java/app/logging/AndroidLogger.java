/*
 * Sends log messages to the Android system log, dropping any whose level is below a minimum set at
 * construction. Each level-specific method checks isLoggable against the matching Android priority
 * (2 verbose, 3 debug, 4 info, 5 warn, 6 error) before calling the corresponding Log method.
 * Overloads without a Throwable pass null to the three-argument form.
 */
package app.logging;

import android.util.Log;

public class AndroidLogger implements Logger {
    private int minLevel;

    public AndroidLogger() {
        // 4 is Log.INFO, so by default verbose and debug calls are dropped.
        this.minLevel = 4;
    }

    public AndroidLogger(int minLevel) {
        this.minLevel = minLevel;
    }

    @Override
    public void log(int priority, String tag, String message) {
        printIfEnabled(priority, tag, message, false);
    }

    /**
     * With skipCheck true the message is printed whatever its priority; log always passes false.
     */
    public void printIfEnabled(int priority, String tag, String message, boolean skipCheck) {
        if (skipCheck || isLoggable(tag, priority)) {
            Log.println(priority, tag, message);
        }
    }

    @Override
    public void debug(String tag, String message) {
        debug(tag, message, null);
    }

    @Override
    public void warn(String tag, String message, Throwable error) {
        if (isLoggable(tag, 5)) {
            Log.w(tag, message, error);
        }
    }

    @Override
    public boolean isLoggable(String tag, int logLevel) {
        // The tag plays no part here; with minLevel 4, levels 4, 5 and 6 pass and 3 does not.
        return minLevel <= logLevel;
    }

    @Override
    public void info(String tag, String message) {
        logInfo(tag, message, null);
    }

    @Override
    public void error(String tag, String message, Throwable error) {
        if (isLoggable(tag, 6)) {
            Log.e(tag, message, error);
        }
    }

    @Override
    public void warn(String tag, String message) {
        warn(tag, message, null);
    }

    @Override
    public void debug(String tag, String message, Throwable error) {
        if (isLoggable(tag, 3)) {
            Log.d(tag, message, error);
        }
    }

    @Override
    public void error(String tag, String message) {
        error(tag, message, null);
    }

    public void logInfo(String tag, String message, Throwable error) {
        if (isLoggable(tag, 4)) {
            Log.i(tag, message, error);
        }
    }

    @Override
    public void verbose(String tag, String message) {
        logVerbose(tag, message, null);
    }

    public void logVerbose(String tag, String message, Throwable error) {
        if (isLoggable(tag, 2)) {
            Log.v(tag, message, error);
        }
    }
}
