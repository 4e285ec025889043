/*
 * Tracks network connectivity. A broadcast receiver registered at construction hears
 * connectivity-change broadcasts, clears the report flag and notifies every registered listener.
 * isConnected and isWifiConnected query the ConnectivityManager on demand, and claimReport lets
 * one caller per change claim the right to report it.
 */
package app.platform;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;

import app.transport.Lifecycle;

import java.util.ArrayList;

public class ConnectivityMonitor implements Lifecycle {

    private final Context context;
    private ArrayList<Lifecycle.Disposable> listeners = new ArrayList<>();
    private ConnectivityReceiver receiver;
    /**
     * Set by claimReport and cleared on every connectivity broadcast. It starts false, so the
     * first claimReport call succeeds.
     */
    private boolean reported;

    public ConnectivityMonitor(Context context)
    {
        this.context = context;
        this.receiver = new ConnectivityReceiver();
        context.registerReceiver(this.receiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
    }

    @Override
    public void addListener(Lifecycle.Disposable listener) {
        listeners.add(listener);
    }

    private class ConnectivityReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context c, Intent i) {
            // The flag is cleared before listeners are notified, so a listener calling claimReport
            // during this loop can succeed once for this change.
            reported = false;
            for (Lifecycle.Disposable listener : listeners) {
                listener.onConnectivityChanged();
            }
        }
    }

    @Override
    public boolean isConnected() {
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean isConnected = false;
        if (connMgr != null) {
            // API 21 and later walk every Network, while older releases use getAllNetworkInfo.
            // Either path returns true as soon as one network reports CONNECTED. It returns false
            // when none does, when the list is empty, or when no ConnectivityManager is available.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                final Network[] networks = connMgr.getAllNetworks();
                NetworkInfo networkInfo;
                for (Network mNetwork : networks) {
                    networkInfo = connMgr.getNetworkInfo(mNetwork);
                    if ((networkInfo != null) && (networkInfo.getState().equals(NetworkInfo.State.CONNECTED))) {
                        isConnected = true;
                        break;
                    }
                }
            }
            else {
                NetworkInfo[] networkInfo = connMgr.getAllNetworkInfo();
                for (NetworkInfo mNetworkInfo : networkInfo) {
                    if (mNetworkInfo.getState().equals(NetworkInfo.State.CONNECTED)) {
                        isConnected = true;
                        break;
                    }
                }
            }
        }
        return isConnected;
    }
    
    public void removeListener(Lifecycle.Disposable listener) {
        listeners.remove(listener);
    }

    /**
     * Test-and-set: returns true for the first call after construction or after a broadcast, and
     * false for later calls until the next broadcast.
     */
    public synchronized boolean claimReport() {
        boolean r = reported == false;
        reported = true;
        return r;
    }

    public boolean isWifiConnected() {
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connMgr == null) {
            return false;
        }
        // Only the Wi-Fi network type counts; null info for that type gives false.
        NetworkInfo ni = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return ni != null && ni.isConnected();
    }
}
