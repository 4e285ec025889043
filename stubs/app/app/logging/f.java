/*
 * Stand-in for the crash-reporting SDK's entry point (not served from Maven Central); the project
 * calls only f() for the SDK's logger, and a(tag, message) and b(tag, message, error) on it. This
 * replacement only writes to the Android log.
 */
package app.logging;

import android.util.Log;

public class f {

    private static final f LOGGER = new f();

    private f() {
    }

    public static f f() {
        return LOGGER;
    }

    public void a(String tag, String message) {
        Log.d(tag, message);
    }

    public void b(String tag, String message, Throwable error) {
        Log.e(tag, message, error);
    }
}
