/*
 * Creates a plain WebView for the given context.
 */
package app.webview;

import android.content.Context;
import android.webkit.WebView;

public class WebViewFactory {

    public static WebView createWebView(Context context) {
        return new WebView(context);
    }
}
