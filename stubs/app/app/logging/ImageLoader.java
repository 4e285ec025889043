/*
 * Stand-in for the crash-reporting SDK's start-up call (not served from Maven Central): the project
 * calls only initialize(Context, CrashReporter) from BaseApplication.onCreate. This replacement
 * sends nothing; it logs that the reporter was started.
 */
package app.logging;

import android.content.Context;
import android.util.Log;

import sdk.crash.report.CrashReporter;

public class ImageLoader {

    private static final String TAG = "CrashReporter";

    private ImageLoader() {
    }

    public static void initialize(Context context, CrashReporter reporter) {
        Log.i(TAG, "Crash reporting stand-in started for " + context.getPackageName() + "; nothing is sent");
    }
}
