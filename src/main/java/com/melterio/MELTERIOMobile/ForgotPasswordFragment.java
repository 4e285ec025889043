/*
 * Shows the server's forgot-password web page inside the login flow. It inflates the layout,
 * places a new web view with JavaScript enabled in the preview container, and loads the page from
 * the server address given in its arguments. PageLoadClient hides the loading bar and mask once
 * the page finishes.
 */
package com.melterio.MELTERIOMobile;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;

import app.platform.PlainActivity;
import app.session.ServiceRegistry;
import app.webview.WebViewFactory;

import pt.ptempresas.android.dvirtual360.R;

public class ForgotPasswordFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.login_forgot_password, container, false);
        // getArguments() is null unless arguments were set, as ForgotPasswordClickListener does
        // before showing this fragment.
        String serverAddress = getArguments().getString("serverAddress");
        // Initialize the web browser and the loading bar
        ProgressBar progressBar = (ProgressBar) rootView.findViewById(R.id.loginForgotPasswordProgress);
        View maskView = rootView.findViewById(R.id.webview_mask);
        PlainActivity activity = (PlainActivity) getActivity();
        WebView webView = WebViewFactory.createWebView(activity);
        // Insert the web view into the preview container
        ViewGroup previewContainer = (ViewGroup) rootView.findViewById(R.id.previewContainer);
        previewContainer.addView(webView);
        // Show the web view
        webView.setVisibility(View.VISIBLE);
        // Enable JavaScript
        webView.getSettings().setJavaScriptEnabled(true);
        // Load the webpage
        ServiceRegistry services = activity.getServiceLocator();
        webView.setWebViewClient(new PageLoadClient(this, services, activity, progressBar, maskView));
        webView.loadUrl(serverAddress + "/ServicesPortal/login.html?mobileApp=true#/forgot-password");
        return rootView;
    }
}
