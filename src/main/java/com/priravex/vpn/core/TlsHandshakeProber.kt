/*
 * Measures a server by timing a TCP connect plus TLS handshake on the IO dispatcher, turning any
 * exception into null.
 */
package com.priravex.vpn.core

import app.config.Server
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.net.InetSocketAddress
import javax.net.ssl.SSLSocket
import javax.net.ssl.SSLSocketFactory

/**
 * Bounds the connect and, as the socket read timeout, the handshake.
 */
private const val TIMEOUT_MS = 5_000

/** Times a TCP connect and TLS handshake to the server, in ms; null when either fails or times out. */
class TlsHandshakeProber : ServerProber {
    override suspend fun probe(server: Server): Int? = withContext(Dispatchers.IO) {
        runCatching {
            // The start mark comes before socket creation, so creation is timed too; nanoseconds
            // divided by 1,000,000 give ms, e.g. 84,500,000 ns becomes 84.
            val start = System.nanoTime()
            (SSLSocketFactory.getDefault().createSocket() as SSLSocket).use { socket ->
                socket.connect(InetSocketAddress(server.address, server.port), TIMEOUT_MS)
                socket.soTimeout = TIMEOUT_MS
                socket.startHandshake()
            }
            ((System.nanoTime() - start) / 1_000_000).toInt()
        }.getOrNull()
    }
}
