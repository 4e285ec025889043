/*
 * Coordinates the login flow over the Requester service: attachSession sends a sign-in request and
 * registers the device tag, loginWithAddress checks a server address, and loginWithCredentials
 * sends the registration whose reply goes through LoginCallback. Each reply arrives at a callback
 * class that holds this controller and reads its package fields session, viewListener and
 * loginListener, so those must be set before the matching replies arrive.
 */
package com.melterio.MELTERIOMobile;

import android.content.Context;
import android.content.Intent;

import app.account.AccountOp;
import app.register.RegisterQuery;
import app.session3.SessionQuery;
import app.signin.SignInQuery;
import app.tags.TagQuery;
import app.transfer.TransferOp;
import app.session.ApiException;
import app.session.ServiceRegistry;
import app.transport.Requester;
import app.transport.UserSettings;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class LoginController {

	public interface SessionHandler {
		boolean isLoggedIn();

		void setServerListener(ServerListener listener);
		void setCredentialsListener(CredentialsListener listener);

		void showOfflineMode();
		void showLoginError(ApiException.ErrorCode errorCode, String message);
		void showWarning();

		void onLoginResult(RegisterQuery.RegisterResult result);

		void goToMain();
		void launchIntent(Intent intent);
	}

	public interface ServerListener {
		void onServerAddress(String serverAddress);
	}

	public interface CredentialsListener {
		void onCredentials(String username, String password, String token);
	}

	public interface LoginViewListener {
		void showNextStep();
		void showError(ApiException.ErrorCode errorCode, String message);
		void hideProgress();
	}

	public interface LoginListener {
		void onLoginError(ApiException.ErrorCode errorCode, String message);
		void onLoginSuccess(RegisterQuery.RegisterResult result);
		void onAddressVerified(boolean valid);
	}

	/**
	 * Holds one instance of each listener, each given this holder so it can reach the controller
	 * through the controller field.
	 */
	public class Listeners {
		// Outer controller, reached by the listener classes
		final LoginController controller = LoginController.this;
		public ServerListener serverListener = new ServerAddressListener(this);
		public CredentialsListener directLoginListener = new DirectLoginListener(this);
		public CredentialsListener tokenLoginListener = new TokenLoginListener(this);
	}

	ServiceRegistry services;
	LoginViewListener viewListener;
	/**
	 * May be null; LoginCallback checks for that, while ServerLoginCallback calls it whenever
	 * credentials were supplied.
	 */
	LoginListener loginListener;
	/**
	 * Assigned in attachSession; the callbacks report through it, so attachSession must run before
	 * any login reply arrives.
	 */
	SessionHandler session;
	public Listeners listeners;

	public LoginController(ServiceRegistry services) {
		this.services = services;
		listeners = new Listeners();
	}

	final void showError(ApiException.ErrorCode errorCode, String message) {
		viewListener.showError(errorCode, message);
	}

	final boolean hasCredentials(String username, String password, String token) {
		// True with both username and password, or with a token alone; (null, "pw", null) gives
		// false and (null, null, "t") gives true.
		return (username != null && password != null) || token != null;
	}

	final void loginWithCredentials(String username, String password, String token) {
		Requester requester = (Requester) services.getService(Requester.class);
		RegisterQuery.RegisterRequest params = new RegisterQuery.RegisterRequest();
		params.authCode = token;
		params.email = username;
		params.password = password;
		requester.execute(params, services, new LoginCallback(this));
	}

	public String readServerAddress(Context context) {
		String host = "";
		try {
			// openFileInput throws FileNotFoundException, an IOException, when the file is
			// missing, so a first run returns an empty host.
			FileInputStream in = context.openFileInput("server.address");
			if (in != null) {
				InputStreamReader inputStreamReader = new InputStreamReader(in);
				BufferedReader reader = new BufferedReader(inputStreamReader);
				StringBuilder stringBuilder = new StringBuilder();
				String receiveString;
				while ((receiveString = reader.readLine()) != null) {
					stringBuilder.append(receiveString);
				}
				in.close();
				host = stringBuilder.toString();
			}
		} catch (IOException e) {
			host = "";
		}
		return host.replace("https://", "");
	}

	public void startSession(SessionHandler session) {
		Requester requester = (Requester) services.getService(Requester.class);

		AccountOp.AccountParams params = new AccountOp.AccountParams();
		requester.execute(params, services, new StatusCallback(this, session));

		// Set the personal folder in the settings
		TransferOp.TransferParams modal = new TransferOp.TransferParams();
		// Starts a new personal transfer from the beginning; PersonalSettingsCallback stores the
		// matching item's href as the home folder.
		modal.token = "";
		modal.forceNew = true;
		modal.kind = TransferOp.TransferKind.PERSONAL;
		modal.cursor = TransferOp.TransferStep.START;
		requester.execute(modal, services, new PersonalSettingsCallback(this));
	}

	public void setViewListener(LoginViewListener viewListener) {
		this.viewListener = viewListener;
	}

	public void setLoginListener(LoginListener listener) {
		this.loginListener = listener;
	}

	public void loginWithAddress(String serverAddress, String username, String password, String token) {
		Requester requester = (Requester) services.getService(Requester.class);
		SessionQuery.SessionRequest params = new SessionQuery.SessionRequest();
		params.account = serverAddress;
		// The credentials travel inside the callback, so the same request serves the address step,
		// with all of them null, and token or direct login.
		requester.execute(params, services, new ServerLoginCallback(this, username, password, token));
	}

	public void attachSession(SessionHandler session) {
		this.session = session;
		// Credentials from the handler first go through TokenLoginListener, which re-checks the
		// saved address; ServerLoginCallback later swaps in the direct listener.
		session.setCredentialsListener(listeners.tokenLoginListener);
		Requester requester = (Requester) services.getService(Requester.class);
		SignInQuery.SignInRequest query = new SignInQuery.SignInRequest();
		query.forceServer = session.isLoggedIn();
		requester.execute(query, services, new UserInfoCallback(this, session));

		UserSettings settings = (UserSettings) services.getService(UserSettings.class);
		TagQuery.TagQueryRequest request = new TagQuery.TagQueryRequest();
		request.name = settings.getDeviceId();
		requester.execute(request, services, new EmptyCallback(this));
	}
}
