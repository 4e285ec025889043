package app.transport;

public interface StatusProvider {
    /**
     * Both block the calling thread until the user answers; true when the right button was pressed.
     */
    boolean showCertificateErrorAndWait();
    boolean showCertificateErrorWithActionAndWait();
}
