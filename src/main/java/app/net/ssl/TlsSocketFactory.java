/*
 * Wraps an SSLContext's socket factory so that each socket made by any createSocket overload here
 * has exactly TLSv1.1 and TLSv1.2 enabled. Cipher-suite queries pass straight through to the
 * wrapped factory. PinningTrustManager.init installs it as the default only when the sdk number is
 * below 20.
 */
package app.net.ssl;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class TlsSocketFactory extends SSLSocketFactory
{

    private SSLSocketFactory delegate;

    public TlsSocketFactory(SSLContext sslContext)
    {
        delegate = sslContext.getSocketFactory();
    }

    private Socket enableTls(Socket socket)
    {
        // Null and non-SSL sockets are returned untouched. setEnabledProtocols throws
        // IllegalArgumentException if the provider supports neither listed version.
        if (socket != null && (socket instanceof SSLSocket))
        {
            ((SSLSocket) socket).setEnabledProtocols(new String[] {
                    "TLSv1.1", "TLSv1.2"
            });
        }
        return socket;
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException
    {
        Socket socket = delegate.createSocket(host, port);
        return enableTls(socket);
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost,
            int localPort) throws IOException
    {
        Socket s = delegate.createSocket(host, port, localHost, localPort);
        return enableTls(s);
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException
    {
        Socket s = delegate.createSocket(host, port);
        return enableTls(s);
    }

    @Override
    public Socket createSocket(InetAddress address, int port,
            InetAddress localAddress, int localPort) throws IOException
    {
        Socket s = delegate.createSocket(address, port, localAddress, localPort);
        return enableTls(s);
    }

    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose)
            throws IOException
    {
        // Layers TLS over the already connected socket s. autoClose decides whether closing the
        // TLS socket also closes s.
        Socket sock =  delegate.createSocket(s, host, port, autoClose);
        return enableTls(sock);
    }

    @Override
    public String[] getDefaultCipherSuites()
    {
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites()
    {
        return delegate.getSupportedCipherSuites();
    }

}
