/*
 * Builds the display strings for the account and about rows of the settings screen. The app
 * version comes from the package manager and the passcode on/off label from the default shared
 * preferences. Server, storage, email and name come from a UserSettings object that the
 * constructor fetches once from the service registry. Each getter reads its source again on every
 * call, so SettingsActivity gets current values each time it rebinds in onResume.
 */
package com.melterio.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.v7.preference.PreferenceManager;

import app.session.ServiceRegistry;
import app.transport.UserSettings;

import com.melterio.fileBrowser.FileBrowserModel;

import pt.ptempresas.android.dvirtual360.R;

public class AccountInfo {
    private final Context context;
    private final UserSettings userSettings;

    public AccountInfo(Context context, ServiceRegistry serviceLocator) {
        this.context = context;
        userSettings = serviceLocator.get(UserSettings.class);
    }

    public String getVersion() {
        try {
            // Flag 0 asks for no extra package data, because only versionName is read. If the
            // lookup throws, the catch falls through and an empty string is returned.
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return "";
    }

    public String getPasscodeMode() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(
                this.context);
        boolean isChecked = settings.getBoolean(
                this.context.getString(R.string.settingsRequirePasscodeKey), false);

        return isChecked ? this.context.getString(R.string.on) : this.context.getString(R.string.off);
    }

    public String getServerAddress() {
        String serverAddress = userSettings.getServerAddress();
        return serverAddress != null ? serverAddress.replace("https://", "") : serverAddress;
    }

    public String getStorageInfo() {
        Long maxQuota = userSettings.getStorageQuota();
        String strUsage = FileBrowserModel.formatSizeLocalized(userSettings.getFolderSize(), context);

        // A quota of -1 returns only the usage text. Any other quota gives usage, the localized
        // "of" word and the quota, joined by single spaces.
        if (maxQuota == -1)
            return strUsage;

        String strQuota = FileBrowserModel.formatSizeLocalized(maxQuota, context);

        return strUsage + " " + context.getString(R.string.of) + " " + strQuota;
    }

    public String getEmail() {
        return userSettings.getUserEmail();
    }

    public String getUserName() {
        // Always joins first and last name with one space, even when either part is empty.
        return userSettings.getUserFirstName() + " " + userSettings.getUserLastName();
    }
}
