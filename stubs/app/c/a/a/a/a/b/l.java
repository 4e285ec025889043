/*
 * Stand-in for the crash-reporting SDK's common utilities (not served from Maven Central); the
 * project calls only d(Context), the application's icon resource id.
 */
package c.a.a.a.a.b;

import android.content.Context;

public class l {

    private l() {
    }

    public static int d(Context context) {
        return context.getApplicationInfo().icon;
    }
}
