/*
 * Previews a file by loading the portal's cloud-drive page in a WebView that carries the app's
 * session cookie. onCreateView adds the WebView to the layout, attaches a PreviewWebViewClient
 * with the progress bar and mask, clears cookies, sets JSESSIONID for the portal URL and loads it.
 * The clearing has to come before the cookie is set, or the new session cookie would be removed
 * with the old ones. The progress counter is shared with the client, and a FileBrowserActivity
 * host has its floating action hidden shortly after each resume.
 */
package com.melterio.preview;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import app.platform.PlainActivity;
import app.session.ServiceRegistry;
import app.transport.RemoteService;
import app.webview.WebViewFactory;

import com.melterio.fileBrowser.FileBrowserActivity;

import pt.ptempresas.android.dvirtual360.R;

public class WebPreviewFragment extends android.support.v4.app.Fragment {

    /**
     * Resource counter that PreviewWebViewClient advances and feeds to the progress bar.
     */
    int progress = 0;
    /**
     * Set in onCreateView; the web client uses it for toasts and OpenBrowserRunnable casts it to
     * FileBrowserActivity.
     */
    PlainActivity host;


    @Override
    @SuppressLint({"SetJavaScriptEnabled"})
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ProgressBar progressBar;

        View view = inflater.inflate(R.layout.login_forgot_password, container, false);

        // Both values come from the Bundle that getArguments() returns. "serverAddress" is the base of the
        // portal URL.
        String fileHref = getArguments().getString("fileHref");
        String json = getArguments().getString("serverAddress");
        progressBar = (ProgressBar) (view.findViewById(R.id.loginForgotPasswordProgress));
        // The cast requires the host activity to be a PlainActivity, or a ClassCastException is
        // thrown here.
        host = (PlainActivity) getActivity();
        WebView webView = WebViewFactory.createWebView(host);
        ((ViewGroup) view.findViewById(R.id.previewContainer)).addView(webView);
        webView.setVisibility(View.VISIBLE);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient());

        View mask = view.findViewById(R.id.webview_mask);

        ServiceRegistry serviceLocator = host.getServiceLocator();
        webView.setWebViewClient(new PreviewWebViewClient(this, serviceLocator, host, progressBar, mask));

        // The removeSessionCookies call that takes a callback exists from API 21; older versions
        // clear all cookies between CookieSyncManager start and stop.
        if (Build.VERSION.SDK_INT >= 21) {
            CookieManager.getInstance().removeSessionCookies(new CookieRemovalCallback(this));
        } else {
            CookieSyncManager.createInstance(host).startSync();
            CookieManager.getInstance().removeAllCookie();
            CookieSyncManager.getInstance().stopSync();
        }

        // The RemoteService session id becomes the JSESSIONID cookie, so the page opens in the
        // app's current session.
        String sessionId = ((RemoteService) host.getServiceLocator().getService(RemoteService.class)).getSessionId();

        // For serverAddress S and fileHref F this gives
        // S/ServicesPortal/#/cloudDrive/F?mobileAppPreview=true.
        String portalURL = json + "/ServicesPortal/#/cloudDrive/" + fileHref + "?mobileAppPreview=true";
        CookieManager.getInstance().setCookie(portalURL, "JSESSIONID=" + sessionId);
        webView.loadUrl(portalURL);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The type check guards OpenBrowserRunnable's cast to FileBrowserActivity.
        if(host instanceof FileBrowserActivity) {
            // Created on the UI thread here, so the runnable also runs on the main looper, 100 ms
            // later.
            Handler handler = new Handler();
            handler.postDelayed(new OpenBrowserRunnable(this), 100);
        }
    }
}
