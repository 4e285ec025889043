/*
 * Finishes a RemoteConfigResolver.ConfigRequest when a "config_intent" broadcast carries an extra
 * keyed by the request's address. It stores that string as the result and clears pending under the
 * request's lock, which is the condition the polling loop in awaitConfig waits for.
 */
package com.melterio.MELTERIOMobile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ConfigIntentReceiver extends BroadcastReceiver {

    final RemoteConfigResolver.ConfigRequest owner;

    ConfigIntentReceiver(RemoteConfigResolver.ConfigRequest configRequest) {
        owner = configRequest;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("config_intent")
                && intent.hasExtra(owner.address)) {
            synchronized (owner.lock) {
                owner.result = intent.getStringExtra(owner.address);
                owner.pending = false;
            }
        }
    }
}
