/*
 * A checked exception that carries a NetworkErrorType and an optional details string for transport
 * failures.
 */
package app.http;

public class NetworkException extends Exception {
    public enum NetworkErrorType {
        SSL_ERROR,
        CONNECTION_TIMEOUT,
        NETWORK_ERROR,
        MALFORMED_URL,
        INTERNAL_ERROR,
        UNKNOWN_HOST,
        CANCELED,
        NETWORK_ON_MAIN_THREAD,
        SSL_INVALID_PUBLIC_KEY
    }

    private NetworkErrorType errorType;
    private String details;

    /**
     * With this constructor details stays null, and since no message reaches Exception, getMessage
     * returns null.
     */
    public NetworkException(NetworkErrorType errorType)
    {
        this.errorType = errorType;
    }

    public NetworkException(NetworkErrorType error, String details)
    {
        this.errorType = error;
        this.details = details;
    }

    public NetworkErrorType getErrorType() {
        return errorType;
    }

    public String getDetails() {
        return this.details;
    }
}
