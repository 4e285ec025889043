/*
 * Base for passcode entry flows: subclasses supply the active buffer and handle a complete
 * four-digit entry, while addDigit and deleteDigit edit that buffer and report indicator changes
 * to a PasscodeView.
 */
package com.melterio.security;

public abstract class PasscodeState {

  protected abstract StringBuilder buffer();
  
  public void addDigit(int digit, PasscodeView activity) {
    StringBuilder calculated = buffer();
    calculated.append(digit);
    int newIndex = calculated.length();
    activity.markDigitDone(newIndex);
    if (4 == calculated.length()) {
      onFullPasscode(activity);
    }
  }

  protected abstract void onFullPasscode(PasscodeView activity);

  public void deleteDigit(PasscodeView view) {
    StringBuilder calculated = buffer();

    if (0 == calculated.length()) {
      return;
    }

    int markIndex = calculated.length() - 1;

    calculated.deleteCharAt(markIndex);
    // For "123", index 2 is removed and indicator 3, the 1-based position of the deleted digit,
    // turns pending.
    view.markDigitPending(++markIndex);
  }

  public static interface PasscodeView {
    void showNewPasscodePrompt();
    void showMismatch();
    void showWrongPasscode(int leftAttempts);
    void markDigitDone(int newIndex);
    void onPasscodeAccepted();
    void markDigitPending(int newIndex);
    void onPasscodeSet();
    void showConfirmPrompt();
    void showConfirmMismatch();
    void onSignedOut();
  }
}
