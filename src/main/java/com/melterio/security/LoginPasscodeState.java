/*
 * Verifies the passcode at login and keeps a remaining-attempts count in user settings: a match
 * restores it to ten, and each miss lowers it until the user is signed out.
 */
package com.melterio.security;

import app.session.ServiceRegistry;
import app.transport.UserSettings;

public class LoginPasscodeState extends VerifyPasscodeState {
  private static final int MAX_ATTEMPTS_COUNT = 10;
  private final UserSettings attemptCounter;

  public LoginPasscodeState(ServiceRegistry serviceRegistry) {
    super(serviceRegistry);
    attemptCounter = serviceRegistry.getService(UserSettings.class);
  }

  @Override
  protected void onCorrectPasscode(PasscodeView activity) {
    attemptCounter.setRemainPasscodeAttempts(MAX_ATTEMPTS_COUNT);
    super.onCorrectPasscode(activity);
  }

  @Override
  protected void onWrongPasscode(PasscodeView activity) {
    // With 1 attempt stored, leftAttempts becomes 0, so the user is signed out instead of being
    // warned again.
    int leftAttempts = attemptCounter.getRemainPasscodeAttempts() - 1;
    if (leftAttempts > 0) {
      attemptCounter.setRemainPasscodeAttempts(leftAttempts);
      activity.showWrongPasscode(leftAttempts);
    } else {
      activity.onSignedOut();

    }
  }
}
