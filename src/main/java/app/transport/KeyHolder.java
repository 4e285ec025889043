package app.transport;

import app.session.ApiException;
import javax.crypto.SecretKey;

public interface KeyHolder {
    /**
     * Stores the wrapped key and caches the plain one; may fail with ApiException, while setKey
     * alone declares no checked exception.
     */
    void setKeyAndStore(SecretKey key, SecretKey nonWrappedKey) throws ApiException;
    void setKey(SecretKey key);
    void saveKey(SecretKey key) throws ApiException;
    SecretKey getKey();
    SecretKey loadKey();
    void clearKey();
}
