/*
 * Web view client for the forgot-password page that keeps the portal client's page-finished
 * handling and then hides the progress bar and mask.
 */
package com.melterio.MELTERIOMobile;

import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import app.platform.PlainActivity;
import app.session.ServiceRegistry;
import app.webview.PortalWebViewClient;

class PageLoadClient extends PortalWebViewClient {
	final ForgotPasswordFragment fragment;
	final ProgressBar progressBar;
	final View maskView;

	PageLoadClient(ForgotPasswordFragment fragment, ServiceRegistry services, PlainActivity activity,
				   ProgressBar progressBar, View maskView) {
		super(services, activity);
		this.fragment = fragment;
		this.progressBar = progressBar;
		this.maskView = maskView;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		// The base handling runs before the loading overlay is removed.
		super.onPageFinished(view, url);
		progressBar.setVisibility(View.GONE);
		maskView.setVisibility(View.GONE);
	}
}
