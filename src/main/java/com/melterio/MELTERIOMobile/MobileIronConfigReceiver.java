/*
 * Handles the HANDLE_CONFIG action. It copies each entry of the "config" bundle into a
 * "config_intent" broadcast, which ConfigIntentReceiver listens for, then starts the service
 * intent supplied as "configAppliedIntent".
 */
package com.melterio.MELTERIOMobile;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import java.util.Set;

public class MobileIronConfigReceiver extends IntentService {
    public MobileIronConfigReceiver() {
        super("com.melterio.MELTERIOMobile.MobileIronConfigReceiver");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if(intent.getAction().equals("com.mobileiron.HANDLE_CONFIG")) {
            Bundle bundle = intent.getBundleExtra("config");
            Intent configIntent = new Intent("config_intent");

            Set<String> keys = bundle.keySet();
            for(String key : keys) {
                // Bundle.getString yields null for values that are not strings, so such keys are
                // forwarded as null extras.
                configIntent.putExtra(key, bundle.getString(key));
            }

            sendBroadcast(configIntent);

            Parcelable parcelableExtra = intent.getParcelableExtra("configAppliedIntent");

            Intent appliedIntent = (Intent)parcelableExtra;

            startService(appliedIntent);
        }
    }
}
