/*
 * Shows the username-and-password login step inside LoginActivity and mirrors the login
 * controller's callbacks in its views. onCreate reads the showPrev argument, takes the activity's
 * LoginController and registers this fragment as its listener. onCreateView then builds the form,
 * prefills the stored username and attaches the click and text listeners. The mask view and
 * progress bar start hidden, and are hidden again on an error, an incomplete register result or a
 * failed address check. Whether this is the first step depends on the activity's logged-in state
 * and the stored token.
 */
package com.melterio.MELTERIOMobile;

import android.app.Fragment;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.register.RegisterQuery;
import app.session.ApiException;
import app.transport.TokenProvider;
import app.transport.UserSettings;

import com.melterio.docprovider.MelterioDocProvider;

import pt.ptempresas.android.dvirtual360.R;

public class LoginFragment extends Fragment implements LoginController.LoginListener {

    String savedUsername;
    boolean showPrev;
    LoginActivity loginActivity;
    ProgressBar progressBar;
    View maskView;
    LoginController loginPresenter;

    private View.OnClickListener createNextListener(EditText usernameView, EditText passwordView) {
        return new LoginClickListener(this, usernameView, passwordView);
    }

    /**
     * The first step means the user is neither logged in nor holding a token. Logged out with a
     * null token gives true, and any stored token gives false.
     */
    private boolean isFirstStep() {
        TokenProvider tokenProvider = loginActivity.getServiceLocator().get(TokenProvider.class);
        return !(loginActivity.isLoggedIn() || (tokenProvider.getToken() != null));
    }

    public TextWatcher createTextWatcher(EditText usernameView, EditText passwordView, Button nextButton) {
        return new TwoFieldWatcher(this, usernameView, passwordView, nextButton);
    }

    public View.OnClickListener createHelpListener() {
        return new ForgotPasswordClickListener(this);
    }

    @Override
    public void onLoginError(ApiException.ErrorCode error, String message) {
        // The busy views are cleared before the activity displays the error.
        maskView.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        loginActivity.showError(error, message);
    }

    @Override
    public void onLoginSuccess(RegisterQuery.RegisterResult result) {
        loginActivity.hideKeyboard();
        // A result missing either the token or the device id only gets the busy views hidden, and
        // nothing else happens.
        if (result.token == null || result.deviceId == null) {
            maskView.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            return;
        }

        // Only a complete result reaches here. The documents provider is notified on API 19 and
        // up, and the mask and progress bar are left as they are.
        if (Build.VERSION.SDK_INT >= 19) {
            MelterioDocProvider.notifyDocumentsChanged(getActivity());
        }
    }

    @Override
    public void onAddressVerified(boolean matchedRandomKey) {
        // A match leaves the keyboard, mask and progress bar untouched.
        if (matchedRandomKey) {
            return;
        }

        loginActivity.hideKeyboard();
        maskView.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
    }

    public View.OnClickListener createPrevListener() {
        Intent intent = getActivity().getIntent();
        return new BackClickListener(this, intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // getArguments must be non-null, because getBoolean is called on it directly. showPrev
        // defaults to false.
        showPrev = args.getBoolean("showPrev", false);

        // The host must be a LoginActivity, or the cast throws. Registering here lets the
        // callbacks above run as soon as the controller reports.
        loginActivity = (LoginActivity)getActivity();
        loginPresenter = loginActivity.getLoginController();
        loginPresenter.setLoginListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.login_page, container, false);

        // The stub is replaced by its layout before the field lookups below, so views it
        // contributes are in the hierarchy when they are looked up.
        ViewStub loginViewStub = (ViewStub) view.findViewById(R.id.loginPlaceholder);
        loginViewStub.setLayoutResource(R.layout.login_user_password);
        loginViewStub.inflate();
        maskView = view.findViewById(R.id.loginMask);
        maskView.setVisibility(View.GONE);

        progressBar = (ProgressBar) view.findViewById(R.id.loginProgressBar);
        progressBar.setVisibility(View.GONE);
        ((TextView)view.findViewById(R.id.loginHeaderTitle)).setText(R.string.loginHeaderTitleSignIn);
        TextView headerStepView = (TextView)view.findViewById(R.id.loginHeaderStep);
        // On the first step the header shows the step text; otherwise it is hidden.
        if (isFirstStep()) {
            headerStepView.setText(R.string.loginHeaderStepTwo);
        } else {
            headerStepView.setVisibility(View.GONE);
        }
        final EditText usernameView = (EditText)view.findViewById(R.id.loginUserName);
        final EditText passwordView = (EditText)view.findViewById(R.id.loginPassword);
        UserSettings userSettings = loginActivity.getServiceLocator().get(UserSettings.class);
        String username = userSettings.getUsername();
        // Only a non-empty stored username is prefilled.
        if (username != null && !username.isEmpty()) {
            usernameView.setText(username);
        }
        Button helpButton = (Button) view.findViewById(R.id.loginUserPasswordHelp);
        helpButton.setOnClickListener(createHelpListener());
        Button nextButton = (Button) view.findViewById(R.id.loginNext);
        // Next starts disabled at 0.2 alpha. The TwoFieldWatcher instances attached below receive
        // both fields and this button.
        nextButton.setEnabled(false);
        nextButton.setAlpha(0.2f);
        nextButton.setOnClickListener(createNextListener(usernameView, passwordView));
        Button prevButton = (Button)view.findViewById(R.id.loginPrev);
        // Back is offered only on the first step.
        if (!isFirstStep()) {
            prevButton.setVisibility(View.GONE);
        } else {
            prevButton.setOnClickListener(createPrevListener());
        }

        // Each field gets its own watcher instance, both built from the same three views, so an
        // edit in either field reaches one.
        usernameView.addTextChangedListener(createTextWatcher(usernameView, passwordView, nextButton));
        passwordView.addTextChangedListener(createTextWatcher(usernameView, passwordView, nextButton));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        UserSettings userSettings = loginActivity.getServiceLocator().get(UserSettings.class);
        // savedUsername is filled from the server address, not the username, on every resume.
        savedUsername = userSettings.getServerAddress();
    }
}
