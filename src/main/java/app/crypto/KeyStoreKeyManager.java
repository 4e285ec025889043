/*
 * Persists a single AES secret key in a Java KeyStore file named "store" inside file system 1 of
 * the registry's FileSystemManager, and keeps an in-memory copy of it. Each load or save reads the
 * whole keystore file, or starts an empty keystore when the file is missing, and each save writes
 * the whole keystore back. The cached key can differ from the stored one: setKeyAndStore caches
 * the plain key while storing another, and getKey keeps returning the cached key until clearKey
 * runs or the cache is replaced. clearKey deletes the file and empties the cache.
 */
package app.crypto;

import android.os.Build;

import app.session.ApiException;
import app.session.ServiceRegistry;
import storage.file.FileSystemManager;
import storage.file.SaltFileSystem;
import app.transport.AccountInfo;
import app.transport.KeyHolder;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;

import javax.crypto.SecretKey;

public class KeyStoreKeyManager implements KeyHolder {
    private static final String SNE_ALIAS = "SNE_KEY";
    private static final String KEYSTORE_FILE_NAME = "store";
    /**
     * getKey fills this lazily, and null means not loaded yet, so when no key is stored every
     * getKey call reads the file again.
     */
    private SecretKey cachedKey;
    private final ServiceRegistry registry;

    public KeyStoreKeyManager(ServiceRegistry serviceRegistry) {
        this.registry = serviceRegistry;
    }

    private void saveKeyStore(KeyStore keyStore) throws ApiException, IOException, KeyStoreException, NoSuchAlgorithmException, CertificateException {
        final SaltFileSystem fileStore = getFileStore();
        fileStore.getOrCreateFile(KEYSTORE_FILE_NAME);
        try (final OutputStream stream = fileStore.openOutput(KEYSTORE_FILE_NAME)) {
            // The keystore is written with a null password; only the entry itself carries the
            // empty-password protection.
            keyStore.store(stream, null);
        }
    }

    private SaltFileSystem getFileStore() {
        final FileSystemManager fsManager = registry.get(FileSystemManager.class);
        // The cast throws ClassCastException unless file system 1 is a SaltFileSystem.
        return (SaltFileSystem) fsManager.getFileSystem(1);
    }

    private KeyStore loadKeyStore() throws IOException, KeyStoreException, NoSuchAlgorithmException, CertificateException {
        final KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
        final SaltFileSystem fileStore = getFileStore();
        final File file = fileStore.resolveFile(KEYSTORE_FILE_NAME);

        // With no file, load(null) yields an empty keystore, so loadKey finds no entry and a first
        // save creates the file from scratch.
        if (!file.exists()) {
            keyStore.load(null);
        } else {
            try (final InputStream stream = fileStore.openInput(KEYSTORE_FILE_NAME)) {
                keyStore.load(stream, null);
            }
        }
        return keyStore;
    }

    @Override
    public SecretKey getKey() {
        if (cachedKey == null) {
            cachedKey = loadKey();
        }
        return cachedKey;
    }

    @Override
    public void setKey(SecretKey key) {
        cachedKey = key;
    }

    @Override
    public void setKeyAndStore(SecretKey key, SecretKey nonWrappedKey) throws ApiException {
        // PinCodeController passes the PIN-wrapped key as key and the plain key as nonWrappedKey,
        // so storage holds the wrapped form while later getKey calls return the plain key without
        // reading storage.
        cachedKey = nonWrappedKey;
        saveKey(key);
    }

    @Override
    public SecretKey loadKey() {
        SecretKey secretKey;
        try {
            KeyStore keyStore = loadKeyStore();
            // The entry is read with the same empty password that saveKey writes with, and the
            // cast expects the alias to hold a secret key entry.
            KeyStore.SecretKeyEntry skEntry = (KeyStore.SecretKeyEntry) keyStore.getEntry(SNE_ALIAS, new KeyStore.PasswordProtection(new char[0]));
            if (skEntry == null) {
                return null;
            }
            secretKey = skEntry.getSecretKey();
        } catch (KeyStoreException | IOException | NoSuchAlgorithmException | CertificateException |
                 UnrecoverableEntryException e) {
            // Any load or read failure returns null, the same result as having no key, so callers
            // cannot tell the two cases apart.
            secretKey = null;
        }
        return secretKey;
    }

    @Override
    public void saveKey(SecretKey key) throws ApiException {
        try {
            // Loading the existing keystore first keeps its other entries, and setEntry replaces
            // any earlier key under the same alias.
            KeyStore keyStore = loadKeyStore();
            KeyStore.SecretKeyEntry skEntry = new KeyStore.SecretKeyEntry(key);
            AccountInfo accountInfo = registry.get(AccountInfo.class);
            if (accountInfo.getSdkVersion() < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                KeyStore.PasswordProtection protectionParam = new KeyStore.PasswordProtection(new char[0]);
                keyStore.setEntry(SNE_ALIAS, skEntry, protectionParam);
            } else {
                // A secret key entry needs a protection parameter on the JDK's KeyStoreSpi too; the
                // empty password matches the one loadKey reads with.
                keyStore.setEntry(SNE_ALIAS, skEntry, new KeyStore.PasswordProtection(new char[0]));
            }

            saveKeyStore(keyStore);
        } catch (NoSuchAlgorithmException | CertificateException | KeyStoreException | IOException ex) {
            // Every storage failure is reported with this one error code.
            throw new ApiException(ApiException.ErrorCode.FAILED_GENERATE_ENCRYPTION_KEY);
        }
    }

    @Override
    public void clearKey() {
        SaltFileSystem fileStore = getFileStore();
        fileStore.deleteFile(KEYSTORE_FILE_NAME);
        // Clearing the cache lets the next getKey reload from storage, which finds nothing unless
        // a new key has been saved.
        cachedKey = null;
    }
}
