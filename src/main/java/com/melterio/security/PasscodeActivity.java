/*
 * Hosts the four-digit passcode keypad and drives one PasscodeState chosen from the "mode" extra:
 * set, change, remove or login entry. Keypad presses go to the state, which calls back through
 * PasscodeView to update the four indicator views, the description switcher and the failure text.
 * The static factory methods build the launch intents. Success finishes with RESULT_OK, and login
 * mode may start a forwarded activity or log the user out, either after too many misses or through
 * the forgot dialog.
 */
package com.melterio.security;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextSwitcher;
import android.widget.TextView;

import app.platform.BaseActivity;
import app.platform.PlainActivity;
import app.session.ServiceRegistry;

import com.melterio.MELTERIOMobile.LoginActivity;
import com.melterio.docprovider.MelterioDocProvider;
import com.melterio.views.dialogs.CreateDialogFragment;

import pt.ptempresas.android.dvirtual360.R;

public class PasscodeActivity extends PlainActivity implements PasscodeState.PasscodeView, CreateDialogFragment.CreateIntentListener {

  private static final String PASSCODE_MODE = "mode";
  // screen modes passed in the "mode" extra
  private static final int MODE_SET = 1;
  private static final int MODE_CHANGE = 2;
  private static final int MODE_ENTER = 3;
  private static final int MODE_REMOVE = 4;
  /**
   * Text first shown in the description switcher; each mode setup method sets it.
   */
  private String description;
  /**
   * Toolbar title; login mode leaves it unset because it configures no toolbar.
   */
  private String title;
  private TextSwitcher descriptionSwitcher;
  /**
   * Activity to start once a login passcode is accepted; only login mode sets it, and it may be
   * null.
   */
  private Intent nextIntent;
  private TextView failureText;
  private View firstIndicator;
  private View secondIndicator;
  private View thirdIndicator;
  private View fourthIndicator;
  /**
   * Active flow; every keypad press and every view callback goes through it.
   */
  private PasscodeState state;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // A missing extra means set mode, and any value other than remove, set or change, MODE_ENTER
    // included, takes the login branch in setupState.
    int mode = getIntent().getIntExtra(PASSCODE_MODE, MODE_SET);
    boolean showToolbar = MODE_ENTER != mode;
    int contentViewId = showToolbar ? R.layout.passcode_settings_mode : R.layout.passcode_enter_mode;
    // Content must be in place before setupState, because login mode looks up the forgot button,
    // and setupState must run before setupToolbar and setupDescription, which read the title and
    // description it sets.
    setContentView(contentViewId);
    setupState(mode);
    setupToolbar(mode);
    setupDescription();
    findIndicators();
    failureText = (TextView) findViewById(R.id.passcodeFailure);
  }

  private void setupToolbar(int mode) {
    if (MODE_ENTER == mode)
      return;
    Toolbar bar = (Toolbar)findViewById(R.id.toolbar);
    setSupportActionBar(bar);
    BaseActivity.setDelegateFlag(this, true);
    getSupportActionBar().setTitle(title);
  }

  private void setupState(int mode) {
    ServiceRegistry registry = getServiceLocator();
    if (MODE_REMOVE == mode) {
      setupRemoveMode(registry);
    } else if (MODE_SET == mode) {
      setupSetMode(registry);
    } else if (MODE_CHANGE == mode) {
      setupChangeMode(registry);
    } else {
      setupLoginMode(registry);
    }
  }

  private void setupLoginMode(ServiceRegistry serviceRegistry) {
    description = getString(R.string.passcodeLoginDescription);
    state = new LoginPasscodeState(serviceRegistry);
    Intent intent = getIntent();
    // Read from the "nextActivityIntent" extra; when it is absent, the activity just finishes on
    // acceptance.
    nextIntent = intent.getParcelableExtra("nextActivityIntent");
    Button forgot = (Button) findViewById(R.id.passcodeForgot);
    forgot.setOnClickListener(forgotPasscodeListener());
  }

  /**
   * setupLoginMode reads an optional "nextActivityIntent" extra, which this intent does not set.
   */
  public static Intent enterPasscodeIntent(Context context) {
    return createIntent(context, MODE_ENTER);
  }

  public static Intent setPasscodeIntent(Context context) {
    return createIntent(context, MODE_SET);
  }

  private void setupSetMode(ServiceRegistry serviceRegistry) {
    title = getString(R.string.passcodeSetTitle);
    description = getString(R.string.passcodeAddNewDescription);
    state = new SetPasscodeState(serviceRegistry);
  }

  /**
   * Every public factory goes through here, so the mode extra is the only difference between them.
   */
  private static Intent createIntent(Context context, int mode) {
    Intent result = new Intent(context, PasscodeActivity.class);
    result.putExtra(PASSCODE_MODE, mode);
    return result;
  }

  public static Intent removePasscodeIntent(Context context) {
    return createIntent(context, MODE_REMOVE);
  }

  public static Intent changePasscodeIntent(Context context) {
    return createIntent(context, MODE_CHANGE);
  }

  private void setupChangeMode(ServiceRegistry serviceRegistry) {
    title = getString(R.string.passcodeChangeTitle);
    description = getString(R.string.passcodeEnterDescription);
    state = new ChangePasscodeState(serviceRegistry);
  }

  private void setupRemoveMode(ServiceRegistry serviceRegistry) {
    title = getString(R.string.passcodeRemoveTitle);
    description = getString(R.string.passcodeEnterDescription);
    state = new RemovePasscodeState(serviceRegistry);
  }

  private void setupDescription() {
    // Gives the switcher the two child views it alternates between when setText animates, then
    // shows the initial text without animation.
    descriptionSwitcher = (TextSwitcher) findViewById(R.id.passcodeDescription);
    descriptionSwitcher.setInAnimation(this, android.R.anim.slide_in_left);
    descriptionSwitcher.setOutAnimation(this, android.R.anim.slide_out_right);
    TextView firstView = new TextView(this);
    setTextAppearanceCompat(firstView, R.style.passcodeDescription);
    descriptionSwitcher.addView(firstView);
    TextView secondView = new TextView(this);
    setTextAppearanceCompat(secondView, R.style.passcodeDescription);
    descriptionSwitcher.addView(secondView);
    descriptionSwitcher.setCurrentText(description);
  }

  private void findIndicators() {
    firstIndicator = findViewById(R.id.passcodeFirstDigitIndication);
    secondIndicator = findViewById(R.id.passcodeSecondDigitIndication);
    thirdIndicator = findViewById(R.id.passcodeThirdDigitIndication);
    fourthIndicator = findViewById(R.id.passcodeFourthDigitIndication);
  }

  @Override
  public void onSignedOut() {
    // Sends the user to login with the header, message and button text for a signed-out dialog.
    Intent intent = LoginActivity.createIntent(this,
            getString(R.string.passcodeSignedOutDialogHeader),
            getString(R.string.passcodeSignedOutDialogMessage),
            getString(R.string.passcodeSignedOutDialogButton));
    logout(intent);
  }

  @Override
  public void showNewPasscodePrompt() {
    // Reached in change mode once the old passcode verifies; the new set flow starts with empty
    // indicators.
    descriptionSwitcher.setText(getString(R.string.passcodeAddNewDescription));
    resetIndicators();
  }

  @Override
  public void showMismatch() {
    failureText.setText(getString(R.string.passcodeDoesNotMatch));
    resetIndicators();
  }

  /**
   * Returns all four indicators to the waiting look; it runs whenever a new entry begins after a
   * prompt or an error.
   */
  private void resetIndicators() {
    fourthIndicator.setBackgroundResource(R.drawable.passcode_progress_wait);
    thirdIndicator.setBackgroundResource(R.drawable.passcode_progress_wait);
    secondIndicator.setBackgroundResource(R.drawable.passcode_progress_wait);
    firstIndicator.setBackgroundResource(R.drawable.passcode_progress_wait);
  }

  @Override
  public void onIntentSelected(Intent intent) {
    // Called by the forgot-passcode dialog with its chosen intent, and logs the user out with it.
    logout(intent);
  }

  /**
   * Maps each keypad button id to its digit and backspace to deleteDigit; other ids are ignored.
   */
  public void buttonPressed(View view) {
    switch (view.getId()) {
      case R.id.passcodeDigitButton1:
        state.addDigit(1, this);
        break;
      case R.id.passcodeDigitButton2:
        state.addDigit(2, this);
        break;
      case R.id.passcodeDigitButton3:
        state.addDigit(3, this);
        break;
      case R.id.passcodeDigitButton4:
        state.addDigit(4, this);
        break;
      case R.id.passcodeDigitButton5:
        state.addDigit(5, this);
        break;
      case R.id.passcodeDigitButton6:
        state.addDigit(6, this);
        break;
      case R.id.passcodeDigitButton7:
        state.addDigit(7, this);
        break;
      case R.id.passcodeDigitButton8:
        state.addDigit(8, this);
        break;
      case R.id.passcodeDigitButton9:
        state.addDigit(9, this);
        break;
      case R.id.passcodeDigitButton0:
        state.addDigit(0, this);
        break;
      case R.id.passcodeBackSpace:
        state.deleteDigit(this);
        break;
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();
    // Only the toolbar home button is handled here, as a back press.
    if (id != android.R.id.home) {
      return super.onOptionsItemSelected(item);
    }
    onBackPressed();
    return true;
  }

  @Override
  public void showWrongPasscode(int attemptsLeft) {
    String wrongPasscode = getString(R.string.passcodeWrongPasscode);
    String end = getString(R.string.passcodeAttemptsLeft);
    StringBuilder builder = new StringBuilder();
    // With 3 attempts left this reads as the wrong-passcode text, a comma, "3" and then the
    // attempts-left text.
    builder.append(wrongPasscode).append(", ").append(attemptsLeft).append(" ").append(end);
    failureText.setText(builder);
    resetIndicators();
  }

  @Override
  public void markDigitDone(int newIndex) {
    // Clears any earlier error as soon as a new digit is typed.
    failureText.setText("");
    View indicatorToColor;
    switch (newIndex) {
      case 1:
        indicatorToColor = firstIndicator;
        break;
      case 2:
        indicatorToColor = secondIndicator;
        break;
      case 3:
        indicatorToColor = thirdIndicator;
        break;
      case 4:
        indicatorToColor = fourthIndicator;
        break;
      // Indices outside 1 to 4 leave every indicator unchanged.
      default:
        return;
    }
    indicatorToColor.setBackgroundResource(R.drawable.passcode_progress_done);
  }

  @Override
  public void onPasscodeAccepted() {
    // Null outside login mode, or when no next intent was supplied.
    if (null != nextIntent) {
      startActivity(nextIntent);
    }
    // The documents provider notification is only sent on API 19 and above.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      MelterioDocProvider.notifyDocumentsChanged(this);
    }
    setResult(RESULT_OK);
    finish();
  }

  @Override
  public void markDigitPending(int newIndex) {
    View indicatorToColor;
    switch (newIndex) {
      case 1:
        indicatorToColor = firstIndicator;
        break;
      case 2:
        indicatorToColor = secondIndicator;
        break;
      case 3:
        indicatorToColor = thirdIndicator;
        break;
      case 4:
        indicatorToColor = fourthIndicator;
        break;
      default:
        return;
    }
    indicatorToColor.setBackgroundResource(R.drawable.passcode_progress_wait);
  }

  @Override
  public void onPasscodeSet() {
    // Reports success through the activity's message helper before finishing with RESULT_OK.
    showErrorMessage(getString(R.string.passcodeSetMessage));
    setResult(RESULT_OK);
    finish();
  }

  @Override
  public void showConfirmPrompt() {
    // Called when the first of the two new entries is complete.
    String end = getString(R.string.passcodeConfirm);
    descriptionSwitcher.setText(end);
    resetIndicators();
  }

  @Override
  public void showConfirmMismatch() {
    failureText.setText(getString(R.string.passcodeDoesNotMatch));
    resetIndicators();
  }

  /**
   * Wraps the listener so the dialog can be built from this activity's strings and fragment
   * manager.
   */
  private View.OnClickListener forgotPasscodeListener() {
    return new ForgotPasscodeListener(this);
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
    setResult(RESULT_CANCELED);
  }

}
