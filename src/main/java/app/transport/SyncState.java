package app.transport;

import app.session.ApiException;

public interface SyncState {
    boolean isLocked();
    /**
     * setPinCode and removePinCode may fail with ApiException; the query methods declare none.
     */
    void setPinCode(String pinCode) throws ApiException;
    boolean hasPinCode();
    void removePinCode() throws ApiException;
    boolean verifyPinCode(String pinCode);
}
