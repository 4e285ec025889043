/*
 * WebView client that tracks whether a page is loading, arms a timer on each page start, and lets
 * a TLS error through only when the server certificate passes the registry CertificateVerifier's
 * fingerprint check. The loading flag and screen are package-visible so WebViewTimeoutTask can
 * read them when the timer fires; onPageFinished clears the flag so a pending timer then does
 * nothing.
 */
package app.webview;

import android.graphics.Bitmap;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Bundle;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.platform.PlainActivity;
import app.session.ServiceRegistry;
import app.transport.CertificateVerifier;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public class PortalWebViewClient extends WebViewClient {
    private ServiceRegistry serviceLocator;
    PlainActivity screen;
    boolean loading;
    private Runnable timeout;

    public PortalWebViewClient(ServiceRegistry serviceLocator, PlainActivity plainActivity) {
        this.serviceLocator = serviceLocator;
        screen = plainActivity;
    }

    private boolean isTrustedCertificate(SslError error) {
        Bundle certBundle = SslCertificate.saveState(error.getCertificate());
        // The saved state holds the certificate in encoded form under this key; if absent or
        // unparsable the certificate stays null.
        byte[] certBytes = certBundle.getByteArray("x509-certificate");
        X509Certificate x509Certificate = null;
        if (certBytes != null) {
            try {
                CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
                InputStream in = new ByteArrayInputStream(certBytes);
                x509Certificate = (X509Certificate) certFactory.generateCertificate(in);
            } catch (CertificateException ignored) {
            }
        }
        CertificateVerifier certVerifier = (CertificateVerifier) serviceLocator.getService(CertificateVerifier.class);
        if (certVerifier.matchesFingerprint(x509Certificate)) {
            return true;
        }
        return false;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // Clearing this is what stops a posted timeout from leaving the screen.
        loading = false;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        loading = true;
        // Leave the screen if the page has not finished loading after 30 seconds.
        view.removeCallbacks(timeout);
        // Keeping the posted task in timeout lets the next page start cancel it, so at most one
        // timer is pending per client.
        view.postDelayed(timeout = new WebViewTimeoutTask(this), 30000);
    }

    @Override
    public void onReceivedSslError(WebView webView, SslErrorHandler handler, SslError error) {
        // A certificate that fails the check cancels the load instead of proceeding.
        if (isTrustedCertificate(error)) {
            handler.proceed();
        } else {
            handler.cancel();
        }
    }
}
