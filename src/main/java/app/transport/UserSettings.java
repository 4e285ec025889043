package app.transport;

import app.session.ApiException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.Set;

public interface UserSettings {
    /**
     * Reading or writing the avatar bytes may fail with ApiException, unlike the other settings.
     */
    void storeAvatar(byte[] avatarData) throws ApiException;
    byte[] getAvatar() throws ApiException;

    /**
     * Quota, folder size and the time zone offset are boxed; the getters give 0 when nothing is stored.
     */
    void setFolderSize(Long quota);
    void setStorageQuota(Long quota);
    Long getFolderSize();
    Long getStorageQuota();
    void setServerTimeZoneOffset(Integer timeOffset);
    Integer getServerTimeZoneOffset();

    String getHomeFolder();
    OutputStream getFolderInfoCacheOutputStream();
    InputStream getFolderInfoCacheInputStream();

    void setDeviceId(String deviceId);
    String getDeviceId();
    void setUserRef(String userRef);
    String getUserRef();
    void setSharedSecret(String sharedSecret);
    String getSharedSecret();
    void setLastVersion(String version);
    String getLastVersion();
    void setServerAddress(String serverAddress);
    String getServerAddress();
    void setUsersFolderHref(String path);
    String getUsersFolderHref();
    void setHomeFolder(String path);
    void setSharedFolder(String sharedFolder);
    String getSharedFolder();
    void setUsername(String username);
    String getUsername();
    void setUserEmail(String email);
    String getUserEmail();
    void setUserRole(String role);
    String getUserRole();
    void setUserFirstName(String name);
    String getUserFirstName();
    void setUserLastName(String name);
    String getUserLastName();
    void setServerVersion(String version);
    String getServerVersion();
    void setAllowedThumbprint(String allowedThumbprint);
    String getAllowedThumbprint();
    String commonPath();
    void setCommonPath(String commonPath);
    void setSessionId(String sessionId);
    String getSessionId();

    /**
     * Whether the folder state shows deleted items; isShowingDeleted gives null when it was never
     * stored.
     */
    void setShowingDeleted(boolean showingDeleted);
    Boolean isShowingDeleted();
    void setShowDeleted(boolean showDeleted);
    boolean isShowDeleted();
    void setHasSso(boolean hasSso);
    boolean hasSso();
    /**
     * The sort order is true for ascending; the sort method is a plain int code.
     */
    void setSortOrder(boolean isOn);
    boolean getSortOrder();
    void setSortMethod(int sorting);
    int getSortMethod();
    void setRemainPasscodeAttempts(int numberOfAttempts);
    int getRemainPasscodeAttempts();
    int getInvitationMaxValidityDuration();
    void setInvitationMaxValidityDuration(int duration);
    int getInviteLifetime();
    void setInviteLifetime(int lifetime);

    void setRecentSearches(Set<String> recentSearches);
    Set<String> getRecentSearches();
    void setRecentUploads(Set<String> recentUploads);
    Set<String> getRecentUploads();
    void setPreviewTypes(HashSet<String> previewTypes);
    HashSet<String> getPreviewTypes();

    void initPreferences();
    void clearUserParams();

}
