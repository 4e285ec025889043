/*
 * Supplies the server address from managed configuration. getToken() reads "serverAddress" from
 * the app restrictions on Lollipop and later, and returns null otherwise or when the key is
 * absent. getToken(address, timeout) creates a ConfigRequest. The request registers
 * ConfigIntentReceiver, asks the configuration service with REQUEST_CONFIG, and blocks, polling
 * every 10 ms, until the value for that key arrives or the timeout passes. The receiver is
 * registered without a Handler, so onReceive runs on the main thread. The blocking call therefore
 * has to run on another thread.
 */
package com.melterio.MELTERIOMobile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.RestrictionsManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import app.session.Logger;
import app.transport.TokenProvider;
import com.melterio.core.application.BaseApplication;

public class RemoteConfigResolver implements TokenProvider {

    private static String tag = "RemoteConfigResolver";
    private Context context;

    public RemoteConfigResolver(Context context) {
        this.context = context;
    }

    @Override
    public String getToken() {
        String serverAddress = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // "restrictions" is the value of Context.RESTRICTIONS_SERVICE.
            RestrictionsManager restrictionsManager = (RestrictionsManager) this.context.getSystemService("restrictions");
            Bundle applicationRestrictions = restrictionsManager.getApplicationRestrictions();
            if (applicationRestrictions.containsKey("serverAddress")) {
                serverAddress = applicationRestrictions.getString("serverAddress");
            }
            if (serverAddress != null) {
                Logger.log(Log.VERBOSE, tag, "Remote Config resolved: " + serverAddress);
            }
        }
        return serverAddress;
    }

    @Override
    public String getToken(String address, long timeout) {

        ConfigRequest request = new ConfigRequest();

        return request.request(address, timeout);
    }

    /**
     * Single-use request. Its receiver writes result and pending under lock, and awaitConfig reads
     * them under the same lock.
     */
    class ConfigRequest {
        String address;
        String result;
        boolean pending = false;

        final Object lock = new Object();

        private BroadcastReceiver receiver = new ConfigIntentReceiver(this);

        private ConfigRequest() {
        }

        // Polls until the MobileIron config arrives or the timeout elapses
        private String awaitConfig(long timeout) {

            long startTime = System.currentTimeMillis();
            // The loop sleeps before its first check, so even a zero timeout gets one check after
            // 10 ms. An interrupt only cuts that sleep short and is otherwise ignored.
            do {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                String config;
                synchronized (lock) {
                    if (!pending) {
                        // Unregistering on both the success and timeout exits keeps the registered
                        // receiver from staying registered after the request.
                        context.unregisterReceiver(receiver);
                        return result;
                    } else {
                        config = null;
                    }
                }
                if (config != null) {
                    return config;
                }

            } while ((System.currentTimeMillis() - startTime) <= timeout);
            Logger.log(Log.INFO, tag, "Remote Config Timeout for " + address);
            context.unregisterReceiver(receiver);
            return null;
        }

        /**
         * Returns null at once, without registering anything, unless BaseApplication reports the
         * wrapped environment.
         */
        String request(String key, long timeout) {

            if (!BaseApplication.isMobileIronWrapped()) {
                return null;
            }

            // The receiver accepts only a broadcast whose extras contain this key.
            address = key;

            context.registerReceiver(receiver, new IntentFilter("config_intent"));

            Intent requestConfigIntent = new Intent("com.mobileiron.REQUEST_CONFIG");

            requestConfigIntent.putExtra("packageName", context.getPackageName());
            context.startService(requestConfigIntent);

            pending = true;

            return awaitConfig(timeout);
        }
    }
}
