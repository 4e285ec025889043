/*
 * Changes a passcode in two phases over one view: digits first fill the inherited verify buffer,
 * and once the old passcode matches, a fresh SetPasscodeState takes over buffering and runs the
 * enter-and-confirm flow.
 */
package com.melterio.security;

import app.session.ServiceRegistry;

public class ChangePasscodeState extends VerifyPasscodeState {
  private final ServiceRegistry services;
  /**
   * False until the old passcode matches; it selects which state buffer() and onFullPasscode
   * delegate to.
   */
  private boolean verified;
  private SetPasscodeState newState;

  public ChangePasscodeState(ServiceRegistry serviceRegistry) {
    super(serviceRegistry);
    services = serviceRegistry;
  }

  @Override
  protected StringBuilder buffer() {
    if (!verified) {
      return super.buffer();
    } else {
      return newState.buffer();
    }
  }

  @Override
  protected void onFullPasscode(PasscodeState.PasscodeView activity) {
    if (!verified) {
      super.onFullPasscode(activity);
    } else {
      newState.onFullPasscode(activity);
    }
  }

  @Override
  protected void onCorrectPasscode(PasscodeState.PasscodeView activity) {
    verified = true;
    newState = new SetPasscodeState(services);
    activity.showNewPasscodePrompt();
  }
}
