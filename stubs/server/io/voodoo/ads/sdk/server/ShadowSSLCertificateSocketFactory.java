// Stand-in for the device's TLS stack behind android.net.SSLCertificateSocketFactory, which
// Robolectric can't run (it casts to a platform-only provider class): a Robolectric shadow that
// hands every socket and cipher-suite call to the JVM's default SSLSocketFactory.
package io.voodoo.ads.sdk.server;

import android.net.SSLCertificateSocketFactory;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import javax.net.ssl.SSLSocketFactory;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(SSLCertificateSocketFactory.class)
public class ShadowSSLCertificateSocketFactory {

    /**
     * Every socket comes from the JVM's default factory and its javax.net.ssl trust store; unlike
     * the real class, the handshake timeout, session cache, trust managers and key managers set on
     * the factory go unused.
     */
    private static SSLSocketFactory jvm() {
        return (SSLSocketFactory) SSLSocketFactory.getDefault();
    }

    @Implementation
    protected Socket createSocket() throws IOException {
        return jvm().createSocket();
    }

    @Implementation
    protected Socket createSocket(String host, int port) throws IOException {
        return jvm().createSocket(host, port);
    }

    @Implementation
    protected Socket createSocket(String host, int port, InetAddress localAddr, int localPort) throws IOException {
        return jvm().createSocket(host, port, localAddr, localPort);
    }

    @Implementation
    protected Socket createSocket(InetAddress addr, int port) throws IOException {
        return jvm().createSocket(addr, port);
    }

    @Implementation
    protected Socket createSocket(InetAddress addr, int port, InetAddress localAddr, int localPort) throws IOException {
        return jvm().createSocket(addr, port, localAddr, localPort);
    }

    @Implementation
    protected Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        return jvm().createSocket(socket, host, port, autoClose);
    }

    @Implementation
    protected String[] getDefaultCipherSuites() {
        return jvm().getDefaultCipherSuites();
    }

    @Implementation
    protected String[] getSupportedCipherSuites() {
        return jvm().getSupportedCipherSuites();
    }
}
