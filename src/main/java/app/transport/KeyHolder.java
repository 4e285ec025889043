package app.transport;

import app.session.ApiException;
import javax.crypto.SecretKey;

public interface KeyHolder {

    /**
     * Sets both keys together and may fail with ApiException, while setKey alone declares no
     * checked exception.
     */
    void setKeys(SecretKey key, SecretKey signingKey) throws ApiException;

    void setKey(SecretKey key);
    void setSigningKey(SecretKey key) throws ApiException;
    SecretKey getKey();
    SecretKey getSigningKey();
    void clear();


}
