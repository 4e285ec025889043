/*
 * Opens the help link in a browser via ACTION_VIEW. It appends the default locale's language, the
 * app version and the fixed platform "android" as query parameters. The version is empty when
 * accountInfo is null. For example, language "en" and version "2.1" append
 * "?language=en&version=2.1&platform=android".
 */
package com.melterio.settings;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import java.util.Locale;

class OnlineHelpClickListener implements View.OnClickListener {
    final SettingsActivity activity;

    final String url;

    OnlineHelpClickListener(SettingsActivity activity, String url) {
        this.activity = activity;
        this.url = url;
    }

    @Override
    public void onClick(View view) {
        String version = activity.accountInfo != null ? activity.accountInfo.getVersion() : "";
        String finalUrl = url +
                "?language=" + Locale.getDefault().getLanguage() +
                "&version=" + version +
                "&platform=android";
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(finalUrl));

        activity.startActivity(browserIntent);
    }
}
