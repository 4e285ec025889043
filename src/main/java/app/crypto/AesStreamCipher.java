/*
 * Wraps streams in AES-CBC encryption and decryption using the key held by the supplied KeyHolder,
 * and can generate a fresh 256-bit key and save it there. The write side emits a random 16-byte IV
 * in the clear before the ciphertext. The read side consumes exactly those 16 bytes first and
 * initialises its decrypting cipher with them, so the two wrappers together define the stream
 * format. Both wrappers return null when the holder has no key or when cipher setup fails.
 */
package app.crypto;

import app.session.ApiException;
import app.transport.KeyHolder;
import app.transport.StreamWrapper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

public class AesStreamCipher implements StreamWrapper {
    /**
     * The IV length equals the 16-byte AES block size that CBC mode requires.
     */
    private static int ivLength = 16;

    private final KeyHolder keyManager;

    public AesStreamCipher(KeyHolder keyManager) {
        this.keyManager = keyManager;
    }

    @Override
    public InputStream wrapInputStream(InputStream inputStream) {
        SecretKey secretKey = keyManager.getKey();
        if (secretKey != null) {
            try {
                byte[] ivBytes = new byte[ivLength];
                int offset = 0;
                // A single read may return fewer bytes than requested, so the loop keeps reading
                // until all 16 IV bytes are in; for example, reads of 10 and then 6 bytes end with
                // offset 16.
                while (offset < ivLength) {
                    int count = inputStream.read(ivBytes, offset, ivLength - offset);
                    if (count < 0) {
                        throw new IOException("Stream ended before IV was read");
                    }
                    offset += count;
                }
                IvParameterSpec ivSpec = new IvParameterSpec(ivBytes);
                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
                cipher.init(Cipher.DECRYPT_MODE, secretKey, ivSpec);
                // The returned stream decrypts only the rest of inputStream, because the IV bytes
                // have already been consumed.
                return new CipherInputStream(inputStream, cipher);
            } catch (IOException | NoSuchAlgorithmException | NoSuchPaddingException |
                     InvalidAlgorithmParameterException | InvalidKeyException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public OutputStream wrapOutputStream(OutputStream outputStream) {
        SecretKey secretKey = keyManager.getKey();
        if (secretKey != null) {
            try {
                SecureRandom random = new SecureRandom();
                byte[] ivBytes = random.generateSeed(ivLength);
                IvParameterSpec ivSpec = new IvParameterSpec(ivBytes);

                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
                cipher.init(Cipher.ENCRYPT_MODE, secretKey, ivSpec);
                // The IV goes to the raw stream before wrapping, so it stays unencrypted and comes
                // first, which is where wrapInputStream expects it.
                outputStream.write(ivBytes, 0, ivBytes.length);
                return new CipherOutputStream(outputStream, cipher);
            } catch (IOException | NoSuchAlgorithmException | NoSuchPaddingException |
                     InvalidAlgorithmParameterException | InvalidKeyException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public void generateKey() throws ApiException {
        SecureRandom random = new SecureRandom();
        KeyGenerator keyGenerator;
        try {
            keyGenerator = KeyGenerator.getInstance("AES");
        } catch (NoSuchAlgorithmException e) {
            throw new ApiException(ApiException.ErrorCode.FAILED_GENERATE_ENCRYPTION_KEY);
        }
        // Builds a 256-bit key and hands it to the holder through saveKey.
        keyGenerator.init(256, random);
        SecretKey secretKey = keyGenerator.generateKey();
        keyManager.saveKey(secretKey);
    }
}
