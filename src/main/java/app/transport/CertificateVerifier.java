package app.transport;

import java.security.cert.Certificate;
import security.pin.PinSet;

public interface CertificateVerifier {
    /**
     * The maximum age is an int of milliseconds, so it cannot exceed 2,147,483,647 ms, roughly
     * 24.8 days.
     */
    void setPins(int maxAgeMillis, PinSet pins);
    void addHost(String host);
    /**
     * Verifies one certificate; pins and hosts are supplied beforehand through setPins and
     * addHost.
     */
    boolean verify(Certificate cert);
}
