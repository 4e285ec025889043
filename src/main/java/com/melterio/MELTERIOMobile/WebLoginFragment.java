/*
 * Signs in through the server's web portal. onCreateView shows a mask and progress bar, creates an
 * eight-letter code, and loads /ServicesPortal/activate with that code as the scheme in a WebView
 * with JavaScript and DOM storage enabled. When the portal redirects to a URL starting with the
 * code, LoginWebViewClient calls handleActivationUrl. That method passes the value after
 * "?ActivationCode=" to LoginActivity.showMessage. The LoginListener callbacks do nothing.
 */
package com.melterio.MELTERIOMobile;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import app.platform.PlainActivity;
import app.register.RegisterQuery;
import app.session.ApiException;
import app.session.ServiceRegistry;
import app.transport.UserSettings;

import java.util.Random;

import pt.ptempresas.android.dvirtual360.R;

public class WebLoginFragment extends Fragment implements LoginController.LoginListener {

    private WebView webView;
    ProgressBar progressBar;

    String activationCode;
    View mask;
    private LoginActivity activity;

    public WebLoginFragment() {
    }

    /**
     * Builds len letters drawn from a to z with java.util.Random, for example eight letters such
     * as "qmxazbte". Lowercase letters are valid URI scheme characters.
     */
    private String randomString(int len) {

        StringBuilder buf = new StringBuilder(len);
        Random random = new Random();
        String allCharacters = "abcdefghijklmnopqrstuvwxyz";

        for (int i = 0; i < len; ++i) {
            buf.append(
                    allCharacters.charAt(random.nextInt(allCharacters.length())));
        }
        return buf.toString();
    }

    /**
     * Requires webView to be set already; onCreateView looks it up before calling this method.
     */
    private void loadPage(String url) {

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);

        PlainActivity activity = (PlainActivity) getActivity();
        ServiceRegistry serviceRegistry = activity.getServiceLocator();

        webView.setWebViewClient(new LoginWebViewClient(this, serviceRegistry, activity));

        webView.loadUrl(url);
    }

    final boolean handleActivationUrl(String url) {

        String[] chunks = url.split("\\?ActivationCode=");
        if (chunks.length < 2) {
            return false;
        }
        String activationCode = chunks[1];
        activity.showMessage(null, null, activationCode);

        return true;
    }

    @Override
    public void onLoginSuccess(RegisterQuery.RegisterResult registerResult) {

    }

    @Override
    public void onLoginError(ApiException.ErrorCode errorCode, String message) {

    }

    @Override
    public void onAddressVerified(boolean verified) {

    }

    /**
     * Caches the host as LoginActivity, which onCreateView and handleActivationUrl both depend on.
     */
    @Override
    public void onCreate(Bundle b) {
        super.onCreate(b);
        activity = (LoginActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.web_login, container, false);

        mask = view.findViewById(R.id.loginMask);
        mask.setVisibility(View.VISIBLE);

        progressBar = (ProgressBar) view.findViewById(R.id.loginProgressBar);
        progressBar.setVisibility(View.VISIBLE);

        // A new code is made each time the view is created.
        activationCode = randomString(8);

        webView = (WebView) view.findViewById(R.id.webview);
        UserSettings userSettings = activity.getServiceLocator().get(UserSettings.class);
        String url = userSettings.getServerAddress() + "/ServicesPortal/activate?scheme=" + activationCode;
        loadPage(url);

        return view;
    }
}
