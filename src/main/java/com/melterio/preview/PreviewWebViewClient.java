/*
 * WebViewClient for the portal preview page that drives the fragment's progress bar and a mask
 * view laid over the WebView. Each loaded resource advances the progress counter shared with
 * WebPreviewFragment. Particular portal resource URLs hide the bar and the mask, and a load error
 * hides both and shows a toast.
 */
package com.melterio.preview;

import android.os.Build;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.Toast;

import app.platform.PlainActivity;
import app.session.ServiceRegistry;
import app.webview.PortalWebViewClient;

class PreviewWebViewClient extends PortalWebViewClient {
    final WebPreviewFragment owner;
    final ProgressBar progressBar;
    final View maskView;

    PreviewWebViewClient(WebPreviewFragment ownerA, ServiceRegistry serviceLocatorA, PlainActivity activityA,
                         ProgressBar progressBarA, View maskViewA) {
        super(serviceLocatorA, activityA);
        this.owner = ownerA;
        this.progressBar = progressBarA;
        this.maskView = maskViewA;
    }

    @Override
    public void onLoadResource(WebView web, String str) {
        progressBar.setIndeterminate(false);
        // Post-increment: the bar gets the current count and the fragment's counter then rises, so
        // three resources set 0, 1 and 2.
        progressBar.setProgress(owner.progress++);
        if (str.contains("/ServicesPortal/pcc/License/ClientViewer")) {
            // The injected script hides the first element whose class is pcc-close-button.
            web.loadUrl("javascript:(function() {" + "document.getElementsByClassName('pcc-close-button')[0].style.display='none'; " + "})()");
            progressBar.setVisibility(View.GONE);
        }
        // A viewing-session resource ends the loading look by hiding both the bar and the mask.
        if (str.contains("ServicesPortal/pcc/ViewingSession")) {
            progressBar.setVisibility(View.GONE);
            maskView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        progressBar.setVisibility(View.GONE);
        maskView.setVisibility(View.GONE);
        Toast toast;
        // getErrorCode and getDescription on WebResourceError need API 23, so older devices get
        // the bare message.
        if (Build.VERSION.SDK_INT >= 23) {
            toast = Toast.makeText(owner.host, "Error" + error.getErrorCode() + ": " + error.getDescription(), Toast.LENGTH_SHORT);
        } else {
            toast = Toast.makeText(owner.host, "Error", Toast.LENGTH_SHORT);
        }
        toast.show();
    }
}
