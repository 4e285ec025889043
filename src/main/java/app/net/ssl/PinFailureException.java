/*
 * Carries the fingerprint of a server certificate that the platform refused, so a handshake
 * failure can report it and the user can choose to accept it.
 */
package app.net.ssl;

import java.security.cert.CertificateException;

/**
 * Extends CertificateException to save certificate fingerprint.
 * 
 */
public class PinFailureException extends CertificateException
{

    private String actualFingerprint;

    public PinFailureException(String detail, String fingerprint)
    {
        super(detail);
        actualFingerprint = fingerprint;

    }

    public String getActualFingerprint()
    {
        return actualFingerprint;
    }

}
