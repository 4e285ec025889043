/*
 * Removes the stored passcode after the user re-enters it correctly; the view is told of
 * acceptance first, and a failed removal is only logged.
 */
package com.melterio.security;

import android.util.Log;

import app.session.ApiException;
import app.session.Logger;
import app.session.ServiceRegistry;
import app.transport.SyncState;

public class RemovePasscodeState extends VerifyPasscodeState {
  private final ServiceRegistry services;

  public RemovePasscodeState(ServiceRegistry serviceRegistry) {
    super(serviceRegistry);
    services = serviceRegistry;
  }

  @Override
  protected void onCorrectPasscode(PasscodeView activity) {
    super.onCorrectPasscode(activity);
    SyncState pinStore = services.getService(SyncState.class);
    try {
      pinStore.removePinCode();
    } catch (ApiException e) {
      // The ApiException is logged at INFO level and not rethrown, so the caller sees no error.
      Logger.log(Log.INFO, "removePasscode", "Remove pin code have been failed, "
              + e.toString());
    }
  }
}
