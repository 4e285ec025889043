/*
 * Supplies device and app details for the account layer: a device identifier, a fixed app version
 * string, the model, the SDK level and an OS label built from the release name.
 */
package app.platform;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;

import app.transport.AccountInfo;

public class DeviceInfoProvider implements AccountInfo
{
    private final Context context;

    public DeviceInfoProvider(Context context) {
        this.context = context;
    }

    /**
     * Puts a colon after every two characters and keeps the first 17, so the sixteen characters
     * 0123456789abcdef become 01:23:45:67:89:ab.
     */
    private String formatMacAddress(String alphanumericString) {
        String macAddress = alphanumericString.replaceAll("(.{2})", "$1:");
        return macAddress.substring(0, 17);
    }

    @Override
    public String getDeviceId() {
        WifiManager wifiMan = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInf = wifiMan.getConnectionInfo();
        String macAddress = wifiInf.getMacAddress();
        // When the Wi-Fi MAC is that fixed value, ANDROID_ID is used instead and formatted like a
        // MAC. If ANDROID_ID is empty, the raw bluetooth_address setting is used unformatted. A
        // null result becomes the empty string.
        if (macAddress != null && macAddress.equals("02:00:00:00:00:00")) {
            macAddress = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (macAddress == null || macAddress.length() == 0) {
                macAddress = Settings.Secure.getString(context.getContentResolver(), "bluetooth_address");
            }
            else {
                macAddress = formatMacAddress(macAddress);
            }
        }
        return macAddress == null ? "" : macAddress;
    }


    @Override
    public String getAppVersion() {
        return "6.4.33";
    }

    @Override
    public String getModel() {
        return Build.MODEL;
    }

    @Override
    public int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    @Override
    public String getOsVersion() {
        return "Android " + android.os.Build.VERSION.RELEASE;
    }
}
