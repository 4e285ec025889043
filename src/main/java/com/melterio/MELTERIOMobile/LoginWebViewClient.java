/*
 * WebView client for WebLoginFragment. It hides the loading mask and progress bar after every
 * finished page. It intercepts navigation to URLs beginning with the fragment's random activation
 * code and hands that code to the login activity.
 */
package com.melterio.MELTERIOMobile;

import android.view.View;
import android.webkit.WebView;

import app.platform.PlainActivity;
import app.session.ServiceRegistry;
import app.webview.PortalWebViewClient;

class LoginWebViewClient extends PortalWebViewClient {

    final WebLoginFragment fragment;

    LoginWebViewClient(WebLoginFragment fragment_, ServiceRegistry serviceRegistry, PlainActivity activity) {
        super(serviceRegistry, activity);
        fragment = fragment_;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        fragment.mask.setVisibility(View.GONE);
        fragment.progressBar.setVisibility(View.GONE);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // The portal page was loaded with this code as its scheme parameter, so a redirect back to
        // the app begins with it. Returning true stops the WebView from loading that URL. A
        // matching URL without the activation-code marker falls through to PortalWebViewClient.
        if (url.startsWith(fragment.activationCode)) {
            if  (fragment.handleActivationUrl(url)) {
                return true;
            }
        }
        return super.shouldOverrideUrlLoading(view, url);
    }
}
