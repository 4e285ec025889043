/*
 * Protects the stored AES key with a user PIN and tracks a locked or unlocked state with an
 * auto-lock timer. Setting a PIN derives a key from the PIN and a fresh 8-byte salt, wraps the
 * stored key with it, saves the wrapped form and writes the salt; the salt file's presence is what
 * marks a PIN as set. Verifying repeats the derivation with the saved salt, unwraps the stored key
 * and, on success, caches the plain key and unlocks. startTimer and stopTimer share lock,
 * timerRunning and stopRequested with LockRunnable, which clears unlocked after a minute.
 */
package app.crypto;

import android.util.Log;

import app.session.ApiException;
import app.session.Logger;
import storage.file.SaltFileSystem;
import app.transport.KeyHolder;
import app.transport.SyncState;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class PinCodeController implements SyncState, LockTimer
{
    /**
     * Guards timerRunning and stopRequested, and is package-private so LockRunnable can
     * synchronize on it.
     */
    Object lock = new Object();
    boolean timerRunning = false;
    boolean stopRequested = false;

    private final KeyHolder keyManager;
    private final SaltFileSystem fileStore;
    /**
     * The field is volatile because LockRunnable clears it from its own thread.
     */
    volatile boolean unlocked;

    public PinCodeController (KeyHolder keyManager, SaltFileSystem fileStore)
    {
        this.keyManager = keyManager;
        this.fileStore = fileStore;
        this.unlocked = false;
    }

    private Key deriveKey(String pinCode, byte[] salt) throws NoSuchAlgorithmException, InvalidKeySpecException
    {
        // Uses 1000 iterations and a 256-bit key length, so the same PIN and salt always give the
        // same key, which verifyPinCode relies on.
        PBEKeySpec pbeKeySpec = new PBEKeySpec (pinCode.toCharArray(), salt, 1000, 256);
        return SecretKeyFactory.getInstance("PBEWITHSHA256AND256BITAES-CBC-BC").generateSecret(pbeKeySpec);
    }

    private void wrapKeyWithPin(String pinCode, byte[] salt) throws ApiException
    {
        SecretKey key = this.keyManager.getKey();
        SecretKeySpec wrappedKey;
        try {
            Key derivedKey = this.deriveKey(pinCode, salt);

            Cipher cipher = Cipher.getInstance("PBEWITHSHA256AND256BITAES-CBC-BC");
            cipher.init (Cipher.WRAP_MODE, derivedKey);

            byte[] keyBytes = cipher.wrap(key);

            // The wrapped bytes are packed into an "AES" SecretKeySpec so the key holder can store
            // them as a secret key entry.
            wrappedKey = new SecretKeySpec (keyBytes, 0, keyBytes.length, "AES");
        }
        catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException | IllegalBlockSizeException | InvalidKeySpecException e)
        {
            throw new ApiException(ApiException.ErrorCode.FAILED_SET_PIN_CODE);
        }

        // clearKey deletes the old keystore and cache, and then the wrapped key is stored while
        // the plain key is cached.
        this.keyManager.clearKey();
        this.keyManager.setKeyAndStore(wrappedKey, key);
    }

    private byte[] generateSalt()
    {
        SecureRandom rand = new SecureRandom();
        byte[] seed = rand.generateSeed(20);

        SecureRandom random = new SecureRandom(seed);

        byte[] saltBytes = new byte[8];
        random.nextBytes(saltBytes);

        return saltBytes;
    }

    private void launchLockTimer()
    {
        final Thread thread = new Thread(new LockRunnable(this));
        this.stopRequested = false;
        this.timerRunning = true;
        thread.start();
    }

    /* SyncState interface */

    @Override
    public void setPinCode(String pinCode) throws ApiException
    {
        byte[] fileSalt = this.generateSalt();
        // The key is wrapped before the salt is written, so if wrapping throws, no new salt
        // reaches the file store.
        this.wrapKeyWithPin(pinCode, fileSalt);
        this.fileStore.writeSalt(fileSalt);
        this.unlocked = true;
    }

    @Override
    public boolean isLocked()
    {
        return hasPinCode() && !this.unlocked;
    }

    @Override
    public void removePinCode() throws ApiException
    {
        // getKey returns the cached key, which after setPinCode or a successful verify is the
        // plain key, so saving it puts the unwrapped form back in storage.
        SecretKey key = this.keyManager.getKey();
        this.keyManager.saveKey(key);
        this.fileStore.deleteSalt();
        this.unlocked = false;
    }

    @Override
    public boolean verifyPinCode(String enteredString)
    {
        // loadKey reads storage directly and skips the cache, so it gets the wrapped form even
        // while the plain key is cached.
        SecretKey store = this.keyManager.loadKey();
        byte[] salt = this.fileStore.readSalt();

        try {
            Key derivedKey = this.deriveKey(enteredString, salt);

            Cipher cipher = Cipher.getInstance("PBEWITHSHA256AND256BITAES-CBC-BC");
            cipher.init (Cipher.UNWRAP_MODE, derivedKey);

            SecretKey unWrappedKey = (SecretKey) cipher.unwrap(store.getEncoded(), "AES", Cipher.SECRET_KEY);
            this.keyManager.setKey(unWrappedKey);
        }
        catch (InvalidKeyException ex) {
            return false;
        }
        catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeySpecException ex)
        {
            Logger.log(Log.INFO, "PinCodeUtils:validate", "Failed to validate pin code, error " + ex.toString());
            return false;
        }

        this.unlocked = true;
        return true;
    }

    @Override
    public boolean hasPinCode()
    {
        // Reads the salt file on each call, so a PIN counts as set exactly while the salt exists.
        return this.fileStore.readSalt() != null;
    }

    @Override
    public void startTimer()
    {
        synchronized (this.lock)
        {
            // If a timer thread is already running, clearing stopRequested lets it keep counting
            // from where it is instead of starting a new minute.
            if (this.hasPinCode() && !this.timerRunning) {
                launchLockTimer();
            } else if (this.hasPinCode()) {
                this.stopRequested = false;
            }
        }
    }

    @Override
    public void stopTimer()
    {
        synchronized (this.lock)
        {
            // Only sets the flag; the running thread sees it within a second and exits without
            // locking.
            this.stopRequested = true;
        }
    }
}
