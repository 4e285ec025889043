package app.transport;

public interface AccountInfo {
    /**
     * The SDK version is an int API level.
     */
    int getSdkVersion();
    String getDeviceId();
    String getAppVersion();
    String getModel();
    String getOsVersion();
}
