package app.net.ssl;

import java.security.cert.CertificateException;

/**
 * Exception that indicates that the certificate isn't whitelisted. Certificate
 * isn't trusted.
 * 
 */
public class PinVerificationException extends CertificateException
{

}
