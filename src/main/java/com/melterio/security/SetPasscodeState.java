/*
 * Sets a new passcode by collecting it twice: stage 0 fills the first buffer and stage 1 the
 * second, and a match stores the passcode and resets the attempts count to ten.
 */
package com.melterio.security;

import android.util.Log;

import app.session.ApiException;
import app.session.Logger;
import app.session.ServiceRegistry;
import app.transport.SyncState;
import app.transport.UserSettings;

import java.util.ArrayList;
import java.util.List;

public class SetPasscodeState extends PasscodeState {

  private static final int MAX_ATTEMPTS_COUNT = 10;
  private final UserSettings attemptCounter;
  private final List<StringBuilder> buffers;
  private final SyncState pinStore;
  /**
   * Index into buffers for the entry being typed now; it moves from 0 to 1 once and never goes
   * back.
   */
  private int stage;

  public SetPasscodeState(ServiceRegistry serviceRegistry) {
    attemptCounter = serviceRegistry.getService(UserSettings.class);
    pinStore = serviceRegistry.getService(SyncState.class);
    buffers = new ArrayList<StringBuilder>(2);
    buffers.add(new StringBuilder(4));
    buffers.add(new StringBuilder(4));
    stage = 0;
  }

  @Override
  protected StringBuilder buffer() {
    return buffers.get(stage);
  }

  @Override
  protected void onFullPasscode(PasscodeView activity) {
    if (0 == stage) {
      activity.showConfirmPrompt();
      stage = 1;
    } else {
      // Both entries are four digits, so "1234" against "1243" does not match and takes the else
      // branch.
      String passCode = buffers.get(0).toString();
      String check = buffers.get(1).toString();
      if (passCode.equals(check)) {
        activity.onPasscodeSet();
        try {
          pinStore.setPinCode(check);
        } catch (ApiException e) {
          Logger.log(Log.INFO, "passcodeHaveBeenEntered", "Failed set pin code, "
                  + e.toString());
        }
        attemptCounter.setRemainPasscodeAttempts(MAX_ATTEMPTS_COUNT);
      } else {
        // Only the confirmation is cleared, so stage stays 1 and the user retypes just the
        // confirmation against the first entry.
        buffers.get(1).setLength(0);
        activity.showMismatch();
      }
    }
  }

}
