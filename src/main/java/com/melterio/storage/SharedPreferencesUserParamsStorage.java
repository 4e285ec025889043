/*
 * Persists per-user account and session settings behind the UserSettings interface. Most values go
 * as strings into a MelterioSharedPreferences store that is created lazily; booleans, ints and
 * longs are turned into text on write and parsed on read, each getter with its own fallback. The
 * passcode attempt counter instead goes to the default SharedPreferences, encrypted with AES-GCM,
 * and its IV is kept under a separate key there. Binary data (avatar, folder info cache) lives as
 * files in a usersParams directory under the app files dir, and clearUserParams wipes cookies,
 * both preference stores and that directory.
 */
package com.melterio.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;

import app.session.ApiException;
import app.session.Logger;
import app.transport.UserSettings;
import app.parser.ResponseParser;
import storage.file.FileSystemManager;
import storage.file.SettingsFileSystem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;

public class SharedPreferencesUserParamsStorage implements UserSettings {
    private static final String LOG_TAG = "SharedPreferencesUserParamsStorage";

    /**
     * Supplies the file system that initPreferences hands to the preferences store.
     */
    private FileSystemManager settingsProvider;
    private Context context;
    /**
     * Stays null until getPrefs or initPreferences first runs; clearUserParams resets it only if
     * it already exists.
     */
    private MelterioSharedPreferences paramsCache;

    public SharedPreferencesUserParamsStorage(Context context, FileSystemManager settingsProvider) {
        this.context = context;
        this.settingsProvider = settingsProvider;
    }

    /**
     * Every read and write helper goes through here, so the store is built on first use and
     * callers need not call initPreferences themselves.
     */
    private SharedPreferences getPrefs(){
        if (paramsCache == null){
            initPreferences();
        }
        return paramsCache;
    }

    /**
     * Returns the key held under alias "_" in the Android keystore if one exists. Otherwise, on
     * API 23 and above, it generates an AES key under that alias, limited to GCM with no padding.
     * Below 23 the keystore lookup still runs first, and if nothing is found a SHA-256 digest of a
     * fixed string becomes the key, so every call yields the same bytes.
     */
    private SecretKey getOrCreateSecretKey() throws IOException,
            InvalidAlgorithmParameterException, KeyStoreException, NoSuchAlgorithmException,
            NoSuchProviderException, UnrecoverableEntryException, CertificateException {
        // If Secret key was previously created for that keyName, then grab and return it.
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        // AndroidKeyStore must be loaded before getEntry, or the lookup throws KeyStoreException.
        keyStore.load(null);
        // getEntry returns null for an unknown alias, which falls through to key creation.
        KeyStore.SecretKeyEntry secretKeyEntry = (KeyStore.SecretKeyEntry) keyStore.getEntry("_", null);
        if (secretKeyEntry != null) return secretKeyEntry.getSecretKey();

        // if you reach here, then a new SecretKey must be generated for that keyName
        if (Build.VERSION.SDK_INT >= 23) {
            KeyGenerator keyGenerator = KeyGenerator.getInstance(
                    KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");

            KeyGenParameterSpec keyGenParameterSpec = new KeyGenParameterSpec.Builder("_",
                    KeyProperties.PURPOSE_ENCRYPT |
                            KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                    .build();

            keyGenerator.init(keyGenParameterSpec);
            // The generated key is also stored under "_", so the next call takes the early return
            // above.
            return keyGenerator.generateKey();
        }

        // Older platforms derive the key from a fixed seed
        MessageDigest sha = MessageDigest.getInstance("SHA-256");
        // A SHA-256 digest is 32 bytes, giving a 256-bit AES key.
        byte [] key = sha.digest("KEY_SEED_PLACEHOLDER".getBytes());

        SecretKeySpec secretKeySpec = new SecretKeySpec(key, KeyProperties.KEY_ALGORITHM_AES);

        return secretKeySpec;
    }

    /**
     * The cipher is initialised without parameters, so the provider picks a fresh random IV. That
     * IV is saved under "__" before encryption, and the ciphertext, with its GCM tag appended, is
     * returned as Base64. There is only one IV slot, so a value decrypts only while its IV is
     * still the one stored; in this class only setRemainPasscodeAttempts encrypts.
     */
    private String encrypt(String input)
            throws IOException, InvalidAlgorithmParameterException, KeyStoreException,
            NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableEntryException,
            CertificateException, BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException, InvalidKeyException {
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, getOrCreateSecretKey());
        // apply writes to disk later but updates the in-memory map at once, so a decrypt in the
        // same process sees this IV.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("__", Base64.encodeToString(cipher.getIV(), Base64.DEFAULT)).apply();
        byte[] encryptedBytes = cipher.doFinal(input.getBytes());
        return Base64.encodeToString(encryptedBytes, Base64.DEFAULT);
    }

    /**
     * Reads the IV saved by the last encrypt and rebuilds the cipher with a 128-bit tag length.
     * doFinal checks the tag and throws a BadPaddingException subtype if the ciphertext or IV does
     * not match.
     */
    private String decrypt(String encrypted)
            throws IOException, InvalidAlgorithmParameterException, KeyStoreException,
            NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableEntryException,
            CertificateException, BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException, InvalidKeyException {
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        byte[] iv = Base64.decode(PreferenceManager.getDefaultSharedPreferences(context).getString("__", ""), Base64.DEFAULT);
        cipher.init(Cipher.DECRYPT_MODE, getOrCreateSecretKey(), new GCMParameterSpec(128, iv));
        byte[] inputBytes = Base64.decode(encrypted, Base64.DEFAULT);
        byte[] encryptedBytes = cipher.doFinal(inputBytes);
        return new String(encryptedBytes);
    }

    @Override
    public void setDeviceId(String deviceId) {
        putString(deviceId, "deviceId");
    }

    @Override
    public String getDeviceId() {
        return getNullableString("deviceId");
    }

    @Override
    public void setUserRef(String userRef) {
         putString(userRef, "userref");
    }

    /**
     * Cookie removal runs on its own thread and this method does not wait for it, so cookies may
     * remain briefly after return; the null callback means nothing is notified. Clearing the
     * default preferences also removes the "__" IV and the encrypted attempt counter.
     */
    @Override
    public void clearUserParams(){
        new ClearCookiesThread(null).start();
        if(paramsCache != null){
            paramsCache.resetStore();
        }
        PreferenceManager.getDefaultSharedPreferences(context).edit().clear().apply();
        try {
            // getUserParamsDirectory creates the directory if it is missing, so it may be created
            // here just to be deleted; a creation failure is ignored.
            String userParamsDir = getUserParamsDirectory();
            deleteRecursively(new File(userParamsDir));
        } catch (ApiException e1){
        }
    }

    @Override
    public void setSharedSecret(String sharedSecret) {
        putString(sharedSecret, "sharedSecret");
    }

    /**
     * Builds filesDir/usersParams and creates it with mkdirs when absent. It throws only when the
     * directory is missing and cannot be made. The path has no trailing slash, so callers append
     * "/name".
     */
    private String getUserParamsDirectory() throws ApiException {
        String userParamsDirPath = context.getFilesDir().getPath() + "/usersParams";
        File userParamsDir = new File(userParamsDirPath);
        if (!userParamsDir.exists() && !userParamsDir.mkdirs()){
            throw new ApiException(ApiException.ErrorCode.CANT_WRITE_TO_LOCAL_FILE_SYSTEM);
        } else{
            return userParamsDirPath;
        }
    }

    /**
     * A null argument deletes the avatar file, ignoring the result. Otherwise FileOutputStream
     * truncates and rewrites the whole file, and a write failure is logged and rethrown as
     * ApiException.
     */
    @Override
    public void storeAvatar(byte[] avatarData) throws ApiException{
        String userParamsDir = getUserParamsDirectory();
        File avatarFile = new File(userParamsDir + "/Avatar");
        if (avatarData == null){
            if (avatarFile.exists()){
                avatarFile.delete();
            }
        } else{
            try {
                FileOutputStream outputStream = new FileOutputStream(avatarFile);
                try {
                    outputStream.write(avatarData);
                } finally {
                    outputStream.close();
                }
            } catch (IOException e){
                Logger.log(Log.INFO, LOG_TAG, "storeAvatar " + e.toString());
                throw new ApiException(ApiException.ErrorCode.CANT_WRITE_TO_LOCAL_FILE_SYSTEM);
            }
        }
    }

    /**
     * A missing avatar file raises FileNotFoundException, which surfaces here as ApiException with
     * the CANT_WRITE_TO_LOCAL_FILE_SYSTEM code. The buffer is sized from the file length cast to
     * int.
     */
    @Override
    public byte[] getAvatar() throws ApiException {
        try {
            String userParamsDir = getUserParamsDirectory();
            RandomAccessFile file = new RandomAccessFile(userParamsDir + "/Avatar", "r");
            try {
                byte[] avatar = new byte[(int)file.length()];
                file.read(avatar);
                return avatar;
            } finally {
                file.close();
            }
        } catch (IOException e){
            throw new ApiException(ApiException.ErrorCode.CANT_WRITE_TO_LOCAL_FILE_SYSTEM);
        }
    }

    /**
     * Returns null when the cache file does not exist or the directory cannot be made. The caller
     * owns and must close any stream returned.
     */
    @Override
    public InputStream getFolderInfoCacheInputStream() {
        FileInputStream inputStream = null;
        try {
            String userParamsDir = getUserParamsDirectory();
            File folderInfoCache = new File(userParamsDir + "/folderInfoCache");
            if (folderInfoCache.exists()){
                inputStream = new FileInputStream(folderInfoCache);
            }
        } catch (ApiException | IOException e){
            Logger.log(Log.INFO, LOG_TAG, "getFolderInfoCacheInputStream " + e.toString());
        }
        return inputStream;
    }

    /**
     * Opening a FileOutputStream truncates any existing cache, so the old content is gone as soon
     * as this returns, even if nothing is written. Returns null on failure.
     */
    @Override
    public OutputStream getFolderInfoCacheOutputStream() {
        FileOutputStream outputStream = null;
        try {
            String userParamsDir = getUserParamsDirectory();
            File folderInfoCache = new File(userParamsDir + "/folderInfoCache");
            if (!folderInfoCache.exists()){
                folderInfoCache.createNewFile();
            }
            outputStream = new FileOutputStream(folderInfoCache);
        } catch (ApiException | IOException e){
            Logger.log(Log.INFO, LOG_TAG, "getFolderInfoCacheInputStream " + e.toString());
        }
        return outputStream;
    }

    @Override
    public void setLastVersion(String version) {
        putString(version, "lastVersion");
    }

    /**
     * The address goes into the store first, then into a separate server.address file that
     * writeServerAddressFile skips for null or empty input.
     */
    @Override
    public void setServerAddress(String serverAddress) {
        putString(serverAddress, "serverAddress");
        writeServerAddressFile(serverAddress);
    }

    @Override
    public String getServerAddress() {
        return getNullableString("serverAddress");
    }

    @Override
    public void setUsersFolderHref(String path) {
        putString(path, "usersFolderHref");
    }

    /**
     * timeOffset must be non-null, since toString is called on it.
     */
    @Override
    public void setServerTimeZoneOffset(Integer timeOffset) {
        putString(timeOffset.toString(), "serverTimeZoneOffset");
    }

    @Override
    public void setHomeFolder(String path) {
        putString(path, "homeFolder");
    }

    @Override
    public void setSortOrder(boolean isOn) {
        putString(Boolean.toString(isOn), "sortOrder");
    }

    @Override
    public void setSortMethod(int sorting) {
        putString(Integer.toString(sorting), "sortMethod");
    }

    /**
     * An unset key gives parseInt(null), which throws NumberFormatException and yields 0; a stored
     * "-180" yields -180.
     */
    @Override
    public Integer getServerTimeZoneOffset() {
        String serverTimeZoneOffset = getNullableString("serverTimeZoneOffset");
        Integer timeOffset;
        try {
            timeOffset = Integer.parseInt(serverTimeZoneOffset);
        } catch (NumberFormatException e){
            timeOffset = new Integer(0);
        }
        return timeOffset;
    }

    @Override
    public String getUserRef() {
        return getNullableString("userref");
    }

    @Override
    public String getSharedSecret() {
        return getNullableString("sharedSecret");
    }

    @Override
    public void setUsername(String username) {
        putString(username, "username");
    }

    @Override
    public String getUsername() {
        return getStringPref("username", "");
    }

    @Override
    public void setUserEmail(String email) {
        putString(email, "userEmail");
    }

    @Override
    public String getUserEmail() {
        return getStringPref("userEmail", "");
    }

    @Override
    public void setUserRole(String role) {
        putString(role, "userRole");
    }

    @Override
    public String getUserRole() {
        return getStringPref("userRole", "");
    }

    @Override
    public void setShowDeleted(boolean showDeleted) {
        putString(Boolean.toString(showDeleted), "showDeleted");
    }

    @Override
    public void setHasSso(boolean hasSso) {
        putString(Boolean.toString(hasSso), "hasSso");
    }

    @Override
    public boolean hasSso() {
        return Boolean.parseBoolean(getNullableString("hasSso"));
    }

    @Override
    public void setUserFirstName(String name) {
        putString(name, "userFirstName");
    }

    @Override
    public String getUserFirstName() {
        return getStringPref("userFirstName", "");
    }

    @Override
    public void setUserLastName(String name) {
        putString(name, "userLastName");
    }

    @Override
    public String getUserLastName() {
        return getStringPref("userLastName", "");
    }

    @Override
    public void setServerVersion(String version) {
        putString(version, "serverVersion");
    }

    @Override
    public String getServerVersion() {
        // Falls back to "5.0.0" until a server version is stored.
        return getStringPref("serverVersion", "5.0.0");
    }

    /**
     * A null quota is stored as "-1", so getFolderSize returns -1 after a null write but 0 when
     * the key was never written. The setter and getter must keep the key "folderSIze" spelled
     * alike.
     */
    @Override
    public void setFolderSize(Long quota) {
        putString(Long.valueOf(quota == null? -1 : quota).toString(), "folderSIze");
    }

    /**
     * Unset or unparsable text gives 0.
     */
    @Override
    public Long getFolderSize() {
        String folderSize = getNullableString("folderSIze");
        Long folderSizeValue;
        try {
            folderSizeValue = Long.parseLong(folderSize);
        } catch (NumberFormatException e){
            folderSizeValue = new Long(0);
        }
        return folderSizeValue;
    }

    @Override
    public void setStorageQuota(Long quota) {
        // Same encoding as setFolderSize: null becomes "-1".
        putString(Long.valueOf(quota == null? -1 : quota).toString(), "storageQuota");
    }

    @Override
    public Long getStorageQuota() {
        String storageQuota = getNullableString("storageQuota");
        Long storageQuotaValue;
        try {
            storageQuotaValue = Long.parseLong(storageQuota);
        } catch (NumberFormatException e){
            storageQuotaValue = new Long(0);
        }
        return storageQuotaValue;
    }

    @Override
    public String getUsersFolderHref() {
        return getNullableString("usersFolderHref");
    }

    @Override
    public String getHomeFolder() {
        // Unlike getSharedFolder, which defaults to "", this returns null when unset.
        return getStringPref("homeFolder", null);
    }

    @Override
    public String getSharedFolder() {
        return getStringPref("sharedFolder", "");
    }

    @Override
    public void setSharedFolder(String sharedFolder) {
        putString(sharedFolder, "sharedFolder");
    }

    @Override
    public String getLastVersion() {
        return getStringPref("lastVersion", null);
    }

    @Override
    public void setRecentSearches(Set<String> recentSearches) {
        putStringSet(recentSearches, "recentSearches");
    }

    @Override
    public Set<String> getRecentSearches() {
        // Returns null, not an empty set, until recent searches are first stored.
        return getStringSetPref("recentSearches", null);
    }

    @Override
    public void setRecentUploads(Set<String> recentUploads) {
        putStringSet(recentUploads, "recentUploads");
    }

    @Override
    public Set<String> getRecentUploads() {
        return getStringSetPref("recentUploads", null);
    }

    @Override
    public boolean isShowDeleted() {
        return Boolean.parseBoolean(getNullableString("showDeleted"));
    }

    @Override
    public boolean getSortOrder() {
        // Defaults to true when the order was never set.
        return Boolean.parseBoolean(getStringPref("sortOrder", Boolean.toString(true)));
    }

    @Override
    public int getSortMethod() {
        // Defaults to 0; a stored "2" yields 2.
        return Integer.parseInt(getStringPref("sortMethod","0"));
    }

    @Override
    public void setPreviewTypes(HashSet<String> previewTypes) {
        // The set is kept as JSON array text, in HashSet iteration order, inside a plain string
        // entry.
        putString(new JSONArray(previewTypes).toString(), "previewTypes");
    }

    /**
     * A missing key (null text) or malformed JSON ends in the catch, which returns every extension
     * from ResponseParser.getFileExtensions() instead of an empty set.
     */
    @Override
    public HashSet<String> getPreviewTypes() {
        try {
            HashSet<String> types = new HashSet<>();
            JSONArray previews = new JSONArray(getNullableString("previewTypes"));
            for (int i = 0; i < previews.length(); ++i) {
                types.add(previews.getString(i));
            }
            return types;
        } catch (NullPointerException | JSONException e) {
            Log.d("SharedPrefs User Params", "getPreviewTypes: loading default preview types");
            return new HashSet<>(Arrays.asList(ResponseParser.getFileExtensions()));
        }
    }

    @Override
    public void setAllowedThumbprint(String allowedThumbprint) {
        putString(allowedThumbprint, "allowedThumbprint");
    }

    @Override
    public String getAllowedThumbprint() {
        return getNullableString("allowedThumbprint");
    }

    /**
     * Kept in the default preferences rather than the user store, encrypted; for example 3 becomes
     * "3" and then Base64 ciphertext. Any failure is swallowed, leaving the previous value in
     * place.
     */
    @Override
    public void setRemainPasscodeAttempts(int numberOfAttempts) {
        SharedPreferences.Editor preferences = PreferenceManager.getDefaultSharedPreferences(context).edit();
        try {
              // encrypt has already saved the new IV under "__" through its own editor before this
              // entry is written.
              preferences.putString("remainPasscodeAttempts", encrypt(numberOfAttempts + "")).apply();
        } catch (Exception e){}
    }

    /**
     * Returns 0 both when nothing was stored and when decryption or parsing fails, so callers
     * cannot tell these apart.
     */
    @Override
    public int getRemainPasscodeAttempts() {
        SharedPreferences securePrefs = PreferenceManager.getDefaultSharedPreferences(context);
        String numberOfRemainingAttempts = securePrefs.getString("remainPasscodeAttempts", null);
        if (numberOfRemainingAttempts == null){
            return 0;
        } else{
            try {
                return Integer.parseInt(decrypt(numberOfRemainingAttempts));
            } catch (Exception e){
                return 0;
            }
        }
    }

    /**
     * There is no default: if the key was never set, parseInt(null) throws NumberFormatException
     * to the caller, so the setter must run first.
     */
    @Override
    public int getInvitationMaxValidityDuration() {
        String maxValidityDuration = getNullableString("invitationMaxValidityDuration");
        return Integer.parseInt(maxValidityDuration);
    }

    @Override
    public void setInvitationMaxValidityDuration(int duration) {
        putString(Integer.toString(duration), "invitationMaxValidityDuration");
    }

    /**
     * Same rule as getInvitationMaxValidityDuration: read only after setInviteLifetime.
     */
    @Override
    public int getInviteLifetime() {
        String inviteLifetime = getNullableString("inviteLifetime");
        return Integer.parseInt(inviteLifetime);
    }

    @Override
    public void setInviteLifetime(int lifetime) {
        putString(Integer.toString(lifetime), "inviteLifetime");
    }

    /**
     * Yields null for absent keys; the numeric getters rely on this to reach their parse
     * fallbacks.
     */
    private String getNullableString(String key) {
        return getPrefs().getString(key, null);
    }

    /**
     * The arguments come as value, then key. Writes are serialised on this instance, and commit
     * blocks until the store has written.
     */
    private synchronized void putString(String value, String key) {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putString(key, value);
        editor.commit();
    }

    private String getStringPref(String key, String defaultValue) {
        return getPrefs().getString(key, defaultValue);
    }

    private Set<String> getStringSetPref(String key, Set<String> defaultValue) {
        return getPrefs().getStringSet(key, defaultValue);
    }

    /**
     * Same locking and synchronous commit as putString.
     */
    private synchronized void putStringSet(Set<String> value, String key) {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putStringSet(key, value);
        editor.commit();
    }

    @Override
    public String commonPath() {
        return getNullableString("commonPath");
    }

    @Override
    public void setCommonPath(String commonPath) {
        putString(commonPath, "commonPath");
    }

    @Override
    public void setSessionId(String sessionId) {
        putString(sessionId, "sessionId");
    }

    @Override
    public String getSessionId() {
        return getNullableString("sessionId");
    }

    /**
     * Saved under key "ready", apart from the "showDeleted" key used by setShowDeleted.
     */
    @Override
    public void setShowingDeleted(boolean showingDeleted) {
        putString(Boolean.toString(showingDeleted), "ready");
    }

    /**
     * Tri-state result: null when never set, otherwise the parsed boolean.
     */
    @Override
    public Boolean isShowingDeleted() {
        String ready = getNullableString("ready");
        return ready == null ? null : Boolean.valueOf(ready);
    }

    /**
     * Each call builds a new store named "userParams" over the file system from settingsProvider,
     * replacing any earlier instance.
     */
    @Override
    public void initPreferences(){
        SettingsFileSystem fileSystem = (SettingsFileSystem) settingsProvider.getFileSystem(2);
        paramsCache = new MelterioSharedPreferences(fileSystem, "userParams");
    }

    /**
     * Children go first because File.delete fails on a non-empty directory. list() returns null
     * for a plain file or an unreadable path, and then nothing is deleted; delete results are
     * ignored.
     */
    private void deleteRecursively(File directory){
        String[] fileList = directory.list();
        if (fileList != null) {
            if (fileList.length > 0) {
                for (String dirChild : fileList) {
                    File aChild = new File(directory.getPath(), dirChild);
                    if (aChild.isDirectory()) {
                        deleteRecursively(aChild);
                    } else {
                        aChild.delete();
                    }
                }
            }

            directory.delete();
        }
    }

    /**
     * openFileOutput with MODE_PRIVATE overwrites server.address in the files dir root, outside
     * usersParams, so clearUserParams does not remove it. IO errors are ignored.
     */
    private void writeServerAddressFile(String serverAddress){
        if (serverAddress == null || serverAddress.length() == 0){
            return;
        }
        try {
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(context.openFileOutput("server.address", Context.MODE_PRIVATE));
            try {
                outputStreamWriter.write(serverAddress);
            } finally {
                outputStreamWriter.close();
            }
        }
        catch (IOException e) {}
    }

    /**
     * Runs cookie removal on a thread with its own Looper and ends that Looper once removal
     * finishes, so the thread terminates.
     */
    private class ClearCookiesThread extends Thread {
        // notified once the cookies have been removed
        private final ValueCallback<Boolean> callback;

        public ClearCookiesThread(ValueCallback<Boolean> callback) {
            this.callback = callback;
        }

        @Override
        public void run() {
            // The callback-based removeAllCookies needs a Looper on the calling thread to deliver
            // its result.
            Looper.prepare();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Captured as final so the anonymous callback can stop this thread's loop.
                final Looper looper = Looper.myLooper();
                CookieManager.getInstance().removeAllCookies(new ValueCallback<Boolean>() {
                    @Override
                    public void onReceiveValue(Boolean value) {
                        if (callback != null) {
                            callback.onReceiveValue(value);
                        }
                        looper.quit();
                    }
                });
            } else {
                // Before Lollipop, removal is synchronous and wrapped in CookieSyncManager start
                // and stop.
                CookieSyncManager syncManager = CookieSyncManager.createInstance(context);
                syncManager.startSync();
                CookieManager cookieManager = CookieManager.getInstance();
                cookieManager.removeAllCookie();
                syncManager.stopSync();
                if (callback != null) {
                    callback.onReceiveValue(true);
                }
                // Quitting before loop() starts is allowed; loop() then returns at once.
                Looper.myLooper().quit();
            }
            // Blocks until one of the quit calls above ends the loop.
            Looper.loop();
        }
    }



}
