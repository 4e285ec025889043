/*
 * Installs process-wide TLS checks for HttpsURLConnection. init swaps the platform's X509 trust
 * manager for this object and registers this object as the default hostname verifier, keeping the
 * platform ones as fallbacks. A server chain must first match a configured public-key pin, when
 * pins apply, and then pass the platform check. A chain or hostname that the platform refuses is
 * still accepted when the leaf's SHA-1 fingerprint equals expectedFingerprint. That value is set
 * through setExpectedFingerprint, and PinFailureException hands a refused leaf's fingerprint back
 * so it can be offered to the user.
 */
package app.net.ssl;

import security.pin.PinEntry;
import security.pin.PinSet;
import app.transport.CertificateVerifier;

import java.security.GeneralSecurityException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class PinningTrustManager implements X509TrustManager, HostnameVerifier,
        CertificateVerifier
{
    /**
     * Platform trust manager, set by init. The checks delegate to it, so init must run before any
     * handshake.
     */
    private X509TrustManager defaultTrustManager;
    private HostnameVerifier defaultHostnameVerifier;
    /**
     * Pin set. When it is null or empty, pinning is skipped.
     */
    private PinSet config;
    /**
     * Lowercase hex SHA-1 of a user-accepted leaf certificate, in computeFingerprint's format. It
     * is null until set.
     */
    private String expectedFingerprint;

    /**
     * Writes each byte as two uppercase hex digits followed by a space. For example, {0x0A, (byte)
     * 0xFF} gives "0A FF ".
     */
    private String toHex(byte[] digest)
    {
        StringBuilder crt = new StringBuilder();
        for (byte b : digest)
        {
            crt.append(String.format("%02X ", b));
        }
        return crt.toString();
    }

    private void checkPins(X509Certificate[] chain)
            throws PinVerificationException
    {
        // maxAgeMillis is compared with the current time as an absolute expiry instant. A value of
        // 0 or less never expires, and once that instant has passed the check is skipped.
        if (config == null || config.pins.isEmpty() || (config.maxAgeMillis > 0 && System.currentTimeMillis() > config.maxAgeMillis))
        {
            return;
        }

        boolean found = false;

        // Each string from getHostnames serves as a MessageDigest algorithm name and as the first
        // half of a PinEntry. One digest instance is cached per string.
        Set<String> hostnames = config.getHostnames();

        Map<String, MessageDigest> hashAlgorithms = new HashMap<>(
                hostnames.size());
        certificateIteration: for (X509Certificate certificate : chain)
        {
            final byte[] publicKey = certificate.getPublicKey().getEncoded();
            for (String hostname : hostnames)
            {
                MessageDigest messageDigest = hashAlgorithms.get(hostname);
                if (messageDigest == null)
                {
                    try
                    {
                        // An unknown algorithm name aborts the handshake with an unchecked
                        // RuntimeException rather than a certificate exception.
                        messageDigest = MessageDigest.getInstance(hostname);
                    }
                    catch (GeneralSecurityException e)
                    {
                        throw new RuntimeException(e);
                    }
                    hashAlgorithms.put(hostname, messageDigest);
                }

                String certificateHash = toHex(publicKey);
                // The key's encoded form is hashed, and digest() also resets the cached instance
                // for its next use. A match on any certificate in the chain is enough: for
                // example, a pinned intermediate passes even when the leaf key differs.
                if (config.pins
                        .contains(new PinEntry(hostname, messageDigest
                                .digest(publicKey))))
                {
                    found = true;
                    break certificateIteration;
                }
            }
        }

        if (!found)
        {
            throw new PinVerificationException();
        }
    }

    /**
     * Changes the process-wide HttpsURLConnection defaults, so it affects every later HTTPS
     * connection in the process, not only this client's.
     */
    @Override
    public void init(int sdk, PinSet config)
    {
        final String defaultAlg = TrustManagerFactory.getDefaultAlgorithm();
        this.config = config;
        try
        {

            TrustManagerFactory tmf = TrustManagerFactory
                    .getInstance(defaultAlg);
            // A null KeyStore makes the factory use the platform's default trusted certificates.
            tmf.init((KeyStore) null);

            TrustManager[] trustManagers = tmf.getTrustManagers();
            for (int i = 0; i < trustManagers.length; ++i)
            {
                if (trustManagers[i] instanceof X509TrustManager)
                {
                    /**
                     * Keep reference to default trust manager setup by jvm
                     */
                    defaultTrustManager = (X509TrustManager) trustManagers[i];

                    /*
                     * inject our trust manager to check if any pin matches
                     */
                    trustManagers[i] = this;
                }
            }

            /*
             * set default socket factory
             */
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, trustManagers, new SecureRandom());

            SSLSocketFactory socketFactory = sslContext.getSocketFactory();
            // Below sdk 20 the factory is wrapped in TlsSocketFactory so that sockets enable
            // TLSv1.1 and TLSv1.2.
            if (sdk < 20)
            {
                socketFactory = new TlsSocketFactory(sslContext);
            }
            HttpsURLConnection.setDefaultSSLSocketFactory(socketFactory);
        }
        catch (NoSuchAlgorithmException e)
        {
            e.printStackTrace();
        }
        catch (KeyStoreException e)
        {
            e.printStackTrace();
        }
        catch (KeyManagementException e)
        {
            e.printStackTrace();
        }

        // This runs even if the socket setup above failed. The platform verifier is saved before
        // it is replaced, because verify delegates to it first.
        defaultHostnameVerifier = HttpsURLConnection
                .getDefaultHostnameVerifier();
        HttpsURLConnection.setDefaultHostnameVerifier(this);
    }

    @Override
    public void setExpectedFingerprint(String fingerprint)
    {
        expectedFingerprint = fingerprint;
    }

    @Override
    public boolean matchesFingerprint(Certificate certificate)
    {
        // A null fingerprint never matches, whether it is unset or the result of a failed
        // computation.
        return expectedFingerprint != null && expectedFingerprint.equals(computeFingerprint(certificate));
    }

    /**
     * Hashes the whole DER-encoded certificate with SHA-1 and returns 40 lowercase hex digits with
     * no separators, or null if hashing or encoding fails. expectedFingerprint uses the same
     * format, so comparisons are plain string equality.
     */
    public String computeFingerprint(Certificate cert)
    {
        String fingerPrint = null;

        try
        {
            MessageDigest md = MessageDigest.getInstance("SHA1");
            md.update(cert.getEncoded());

            StringBuilder outputFormat = new StringBuilder();
            for (byte b : md.digest())
            {
                // Masking turns a negative byte into 0-255. For example, (byte) -1 becomes 255,
                // written "ff".
                outputFormat.append(String.format("%02x", 0x00FF & b));
            }

            fingerPrint = outputFormat.toString();
        }
        catch (NoSuchAlgorithmException | CertificateEncodingException e)
        {
            e.printStackTrace();
        }
        return fingerPrint;
    }

    /**
     * X509TrustManager
     */
    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType)
            throws CertificateException
    {
        // Client certificates are judged only by the platform trust manager.
        defaultTrustManager.checkClientTrusted(chain, authType);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType)
            throws PinVerificationException, PinFailureException
    {

        // Pins are checked before the platform chain. A pin mismatch is therefore fatal even for a
        // certificate the user has accepted.
        checkPins(chain);
        try
        {
            /**
             * check the default chain
             */
            defaultTrustManager.checkServerTrusted(chain, authType);
        }
        catch (CertificateException e)
        {
            // The leaf's fingerprint decides the fallback. It is null for an empty chain, which
            // then always fails with PinFailureException.
            String fp = null;
            if (chain != null && chain.length > 0)
            {
                fp = computeFingerprint(chain[0]);

            }

            // A match means the user accepted this leaf earlier, so the platform's refusal is
            // ignored. Otherwise the refusal is rethrown with the fingerprint attached.
            if (expectedFingerprint == null
                    || !expectedFingerprint.equals(fp))
            {
                throw new PinFailureException(e.getMessage(), fp);
            }
        }
    }

    @Override
    public X509Certificate[] getAcceptedIssuers()
    {
        return defaultTrustManager.getAcceptedIssuers();
    }

    /**
     * HostnameVerifier interface
     */
    @Override
    public boolean verify(String hostname, SSLSession session)
    {
        /*
         * check the default verifier first
         */
        boolean result = defaultHostnameVerifier.verify(hostname, session);
        if (result)
        {
            return true;
        }

        String fp = null;

        try
        {
            Certificate[] certs = session.getPeerCertificates();
            if (certs != null && certs.length > 0)
            {
                fp = computeFingerprint(certs[0]);
            }
        }
        catch (SSLPeerUnverifiedException e)
        {
            e.printStackTrace();
        }
        result = false;
        // fp.equals(null) is false, so with no accepted fingerprint a hostname that the platform
        // refuses always fails. A failed peer lookup also leaves fp null.
        if (fp != null && fp.equals(expectedFingerprint))
        {
            result = true;
        }

        return result;
    }
}
