/*
 * Checks a four-digit entry against the stored pin code; subclasses react through
 * onCorrectPasscode and onWrongPasscode, whose defaults report acceptance or a mismatch to the
 * view.
 */
package com.melterio.security;

import app.session.ServiceRegistry;
import app.transport.SyncState;

public class VerifyPasscodeState extends PasscodeState {
  private final SyncState pinStore;
  private final StringBuilder buffer;

  public VerifyPasscodeState(ServiceRegistry serviceRegistry) {
    pinStore = serviceRegistry.getService(SyncState.class);
    buffer = new StringBuilder(4);
  }

  @Override
  protected StringBuilder buffer() {
    return buffer;
  }

  @Override
  protected void onFullPasscode(PasscodeView activity) {
    String pass = buffer.toString();
    if (pinStore.verifyPinCode(pass)) {
      onCorrectPasscode(activity);
    } else {
      // Cleared before the callback, so the next digit starts a fresh entry at index 1.
      buffer.setLength(0);
      onWrongPasscode(activity);
    }
  }

  protected void onWrongPasscode(PasscodeView activity) {
    activity.showConfirmMismatch();
  }

  protected void onCorrectPasscode(PasscodeView activity) {
    activity.onPasscodeAccepted();
  }


}
