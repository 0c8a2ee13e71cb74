/*
 * Socket factory that hands every socket creation to an Android certificate socket factory and
 * then turns on all protocols the socket supports. Each createSocket overload follows the same
 * steps: create through the delegate, call enableTlsIfAvailable, then return the socket. The
 * layered overload depends on the API level. Below 23 it drops the given socket, opens a new one
 * to the resolved host, and sets and verifies the server name itself, so the handshake runs inside
 * that call.
 */
package io.voodoo.ads.sdk.data.api.utils

import android.net.SSLCertificateSocketFactory
import android.os.Build

import java.io.IOException
import java.net.InetAddress
import java.net.Socket

import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLHandshakeException
import javax.net.ssl.SSLSocket
import javax.net.ssl.SSLSocketFactory

// Wraps the platform certificate socket factory and enables every supported protocol on its sockets.
class CustomSSLSocketFactory : SSLSocketFactory() {

    /**
     * 2000 ms handshake timeout and no session cache. getDefault returns a plain SocketFactory, so
     * it is cast once here to reach the SSLCertificateSocketFactory methods.
     */
    private val certificateSocketFactory = SSLCertificateSocketFactory.getDefault(2000, null) as SSLCertificateSocketFactory

    @Throws(IOException::class)
    override fun createSocket(): Socket {
        val socket = certificateSocketFactory.createSocket()

        enableTlsIfAvailable(socket)

        return socket
    }

    @Throws(IOException::class)
    override fun createSocket(host: String, port: Int): Socket {
        val socket = certificateSocketFactory.createSocket(host, port)

        enableTlsIfAvailable(socket)

        return socket
    }

    @Throws(IOException::class)
    override fun createSocket(host: String, port: Int, localhost: InetAddress, localPort: Int): Socket {
        val socket = certificateSocketFactory.createSocket(host, port, localhost, localPort)

        enableTlsIfAvailable(socket)

        return socket
    }


    @Throws(IOException::class)
    override fun createSocket(address: InetAddress, port: Int): Socket {
        val socket = certificateSocketFactory.createSocket(address, port)

        enableTlsIfAvailable(socket)

        return socket
    }

    @Throws(IOException::class)
    override fun createSocket(address: InetAddress, port: Int, localhost: InetAddress, localPort: Int): Socket {
        val socket = certificateSocketFactory.createSocket(address, port, localhost, localPort)

        enableTlsIfAvailable(socket)

        return socket
    }


    /**
     * Both cipher suite lists come straight from the delegate; only the protocols are changed by
     * this class.
     */
    override fun getDefaultCipherSuites(): Array<String> {
        return certificateSocketFactory.defaultCipherSuites
    }

    override fun getSupportedCipherSuites(): Array<String> {
        return certificateSocketFactory.supportedCipherSuites
    }


    @Throws(IOException::class)
    override fun createSocket(socketParam: Socket?, host: String, port: Int, autoClose: Boolean): Socket {

        // Before API 23 the hostname is set and verified by hand on a fresh socket.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // The incoming socket is closed only when the caller asked for auto-close; in either
            // case it is not used after this point.
            if (autoClose && socketParam != null) {
                socketParam.close()
            }

            // The host is resolved here, and the new socket connects directly instead of being
            // layered over socketParam.
            val socket = certificateSocketFactory.createSocket(InetAddress.getByName(host), port)

            enableTlsIfAvailable(socket)
            // This must run after the protocols are enabled, because it starts the handshake,
            // which fixes the protocol set.
            doManualServerNameIdentification(socket, host)

            return socket
        } else {
            val socket = certificateSocketFactory.createSocket(socketParam, host, port, autoClose)

            enableTlsIfAvailable(socket)

            return socket
        }
    }

    @Throws(IOException::class)
    private fun doManualServerNameIdentification(socket: Socket, host: String) {
        // A plain socket is left as it is: no name is set or checked.
        if (socket is SSLSocket) {
            setHostnameOnSocket(certificateSocketFactory,
                    socket,
                    host)
            verifyServerName(socket, host)
        }
    }


    private fun setHostnameOnSocket(certificateSocketFactory: SSLCertificateSocketFactory,
                                    sslSocket: SSLSocket,
                                    host: String) {
        certificateSocketFactory.setHostname(sslSocket, host)
    }

    /**
     * Blocks on the handshake, then checks the session certificate against host with the platform
     * default verifier. A mismatch throws SSLHandshakeException instead of returning.
     */
    @Throws(IOException::class)
    fun verifyServerName(sslSocket: SSLSocket, host: String?) {
        // Force handshake.
        sslSocket.startHandshake()

        // Verify the certificate hostname against the requested host.
        if (!HttpsURLConnection.getDefaultHostnameVerifier().verify(host, sslSocket.session)) {
            throw SSLHandshakeException("Server Name Identification failed.")
        }
    }

    /**
     * Widens enabledProtocols to the full supportedProtocols list, so protocols the platform
     * supports but leaves disabled can be negotiated. Sockets that are not SSL pass through
     * unchanged.
     */
    private fun enableTlsIfAvailable(socket: Socket) {
        if (socket is SSLSocket) {
            socket.enabledProtocols = socket.supportedProtocols
        }
    }
}
