/*
 * SSLSocketFactory that hands every socket creation to the platform's default TLS factory and then
 * limits which protocols the returned socket may negotiate. Each createSocket overload passes its
 * result through enableTlsProtocols. Cipher suite queries go straight to the delegate.
 */
package com.payu.upisdk.util;

import android.os.Build;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public final class TlsSocketFactory extends SSLSocketFactory {
    public final SSLSocketFactory delegate;
    public TlsSocketFactory() throws KeyManagementException, NoSuchAlgorithmException {
        SSLContext context = SSLContext.getInstance("TLS");
        // Null key managers, trust managers and random source make the context use the platform
        // defaults, so certificate checks follow the default trust store.
        context.init(null, null, null);
        delegate = context.getSocketFactory();
    }

    @Override
    public final String[] getDefaultCipherSuites() {
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public final String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }

    @Override
    public final Socket createSocket() throws IOException {
        // Even the unconnected socket is restricted, so its protocols are fixed before the caller
        // connects and the handshake starts.
        return enableTlsProtocols(delegate.createSocket());
    }

    @Override
    public final Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        return enableTlsProtocols(delegate.createSocket(s, host, port, autoClose));
    }

    @Override
    public final Socket createSocket(String host, int port) throws IOException {
        return enableTlsProtocols(delegate.createSocket(host, port));
    }

    @Override
    public final Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return enableTlsProtocols(delegate.createSocket(host, port, localHost, localPort));
    }

    @Override
    public final Socket createSocket(InetAddress host, int port) throws IOException {
        return enableTlsProtocols(delegate.createSocket(host, port));
    }

    @Override
    public final Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return enableTlsProtocols(delegate.createSocket(address, port, localAddress, localPort));
    }

    /**
     * Non-SSL sockets come back untouched. setEnabledProtocols replaces the whole enabled list:
     * API 28 and below get only TLSv1.2, later versions get TLSv1.2 and TLSv1.3, and older
     * protocols are switched off. A name the platform doesn't support makes it throw
     * IllegalArgumentException.
     */
    public static Socket enableTlsProtocols(final Socket socket) {
        if (socket instanceof SSLSocket) {
            final SSLSocket sslSocket = (SSLSocket) socket;
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
                sslSocket.setEnabledProtocols(new String[]{"TLSv1.2"});
            } else {
                sslSocket.setEnabledProtocols(new String[]{"TLSv1.2", "TLSv1.3"});
            }
        }
        return socket;
    }
}
