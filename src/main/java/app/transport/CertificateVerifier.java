package app.transport;

import java.security.cert.Certificate;
import security.pin.PinSet;

public interface CertificateVerifier {
    /**
     * Installs the verifier for the running SDK level with the given pins.
     */
    void init(int sdk, PinSet pins);
    /**
     * The SHA-1 fingerprint (lower-case hex) of a certificate the user accepted.
     */
    void setExpectedFingerprint(String fingerprint);
    /**
     * Whether the certificate has the expected fingerprint set through setExpectedFingerprint.
     */
    boolean matchesFingerprint(Certificate cert);
}
