/*
 * Stand-in for the crash-reporting SDK (not served from Maven Central): the project calls only
 * report(Throwable). This replacement reports nothing remotely; it logs the error.
 */
package app.crash;

import android.util.Log;

public class CrashReporter {

    private static final String TAG = "CrashReporter";

    private CrashReporter() {
    }

    public static void report(Throwable error) {
        Log.e(TAG, "Unexpected error", error);
    }
}
