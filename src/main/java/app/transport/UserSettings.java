package app.transport;

import app.session.ApiException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.Set;

public interface UserSettings {
    /**
     * Reading or writing the key bytes may fail with ApiException, unlike the other settings.
     */
    void setKeyBytes(byte[] bytes) throws ApiException;

    /**
     * Sync time and interval are boxed Longs, so getters may return null when nothing is stored.
     */
    void setLastSyncTime(Long aLong);

    void setSyncInterval(Long aLong);
    Long getLastSyncTime();
    Long getSyncInterval();

    String getHomeFolder();
    OutputStream getOutputStream();
    HashSet<String> getSelectedItems();

    void setTheme(String theme);
    void setRefreshToken(String s);
    void setDefaultFolder(String selectedItem);
    String getRefreshToken();
    String getDeviceName();
    String getToken();
    boolean isAutoLogin();
    int getSuccessCount();
    String getLocale();
    void setCompressionEnabled(boolean compressionEnabled);
    /**
     * Overloaded with setFavorites(Set); an argument of static type HashSet selects this overload,
     * any other Set selects the other one.
     */
    void setFavorites(HashSet<String> items);
    String getLastMessage();
    int getPageSize();
    void setServerUrl(String serverUrl);
    void setEmail(String email);
    void setLogPath(String logsPath);
    void setLocale(String language);
    void setTempDir(String tempDir);
    String getAvatarUrl();
    /**
     * Page size, batch size and concurrency are plain ints with no range stated here.
     */
    void setPageSize(int i);
    String getSecret();
    void setToken(String token);
    String getTempDir();
    void setSelectedItem(String item);
    void setCacheDir(String cacheDir);
    void setDisplayName(String remote);
    String getCacheDir();
    String getDefaultFolder();
    byte[] getKeyBytes() throws ApiException;
    String getLastError();
    void setIgnoredPatterns(Set<String> ignoredPatterns);
    void setWifiOnly(boolean value);
    Set<String> getIgnoredPatterns();
    void setDeviceName(String deviceName);
    void setTimeZone(String tz);
    boolean isNotificationsEnabled();
    boolean isWifiOnly();
    void setAvatarUrl(String imageUrl);
    Set<String> getFavorites();
    InputStream getInputStream();
    void clearLogs();
    void setBatchSize(int i);
    int getBatchSize();
    String getDisplayName();
    void setAccountId(String json);
    void setTimeoutSeconds(int seconds);
    /**
     * The retry limit is a boxed Integer and may be null; unboxing it without a check throws
     * NullPointerException.
     */
    Integer getRetryLimit();
    void setRetryLimit(Integer retries);
    void resetDefaults();
    void setConcurrency(int i);
    String getUploadPath();
    String getDownloadPath();
    void setNotificationsEnabled(boolean value);
    /**
     * Accepts any Set; see the HashSet overload for which one a call resolves to.
     */
    void setFavorites(Set<String> favorites);
    String getUsername();
    int getFailureCount();

}
