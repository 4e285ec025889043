/*
 * Welcome screen shown after login. Creating the fragment starts the controller's session. The
 * view shows the avatar as a circle, or the uppercase initials of the first and last names when no
 * avatar was given. After four seconds WelcomeContinueRunnable moves on to the file browser, and
 * destroying the view cancels that step.
 */
package com.melterio.MELTERIOMobile;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melterio.views.ImageUtils;

import java.util.concurrent.TimeUnit;

import pt.ptempresas.android.dvirtual360.R;

public class WelcomeFragment extends Fragment {

    private android.os.Handler handler;

    @Override
    public void onCreate(Bundle b) {
        super.onCreate(b);
        LoginActivity loginActivity = (LoginActivity) getActivity();
        // The controller is created in LoginActivity.onStart or onResume, which run before
        // onLoginResult adds this fragment.
        LoginController controller = loginActivity.getLoginController();
        controller.startSession(loginActivity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.login_welcome_screen, container, false);

        TextView imageTextView = (TextView) view.findViewById(R.id.loginAvatar);

        byte[] avatar = getArguments().getByteArray("userAvatarRawData");
        // The " " default also applies when the key holds null. With both names missing, the
        // initials become two spaces; "anna" and "berg" give "AB".
        String first = getArguments().getString("userFirstName", " ");
        if (avatar == null) {
            String last = getArguments().getString("userLastName", " ");
            imageTextView.setText((first.isEmpty() ? "" : first.substring(0, 1).toUpperCase()) + (last.isEmpty() ? "" : last.substring(0, 1).toUpperCase()));
        } else {
            Bitmap bmp = BitmapFactory.decodeByteArray(avatar, 0, avatar.length);
            Bitmap circleBitmap = ImageUtils.toCircle(bmp);
            imageTextView.setBackground(new BitmapDrawable(getActivity().getResources(), circleBitmap));
        }
        TextView userName = (TextView) view.findViewById(R.id.loginWelcomeName);

        // Names under ten characters are shown in uppercase; "Alexandra" (9) is shown, and
        // "Maximilian" (10) hides the label.
        if (first.length() < 10) {
            userName.setText(first.toUpperCase());
        } else {
            userName.setVisibility(View.GONE);
        }

        handler = new android.os.Handler();
        handler.postDelayed(new WelcomeContinueRunnable(this), TimeUnit.SECONDS.toMillis(4));
        return view;
    }

    /**
     * Cancelling here keeps the delayed continue step from calling getActivity after the view is
     * gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }
}
