/*
 * Stand-in for the crash-reporting SDK (not served from Maven Central): the project only creates
 * one with the no-argument constructor and hands it to app.logging.ImageLoader.initialize. This
 * replacement collects and sends nothing.
 */
package sdk.crash.report;

public class CrashReporter {

    public CrashReporter() {
    }
}
