/*
 * Splash screen that only inflates its layout. LoginActivity shows it with no animation and no
 * back-stack entry while the server check runs.
 */
package com.melterio.MELTERIOMobile;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import pt.ptempresas.android.dvirtual360.R;

public class LoginSplashFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.login_splash_screen, container, false);
    }
}
