/*
 * Probes the core's local SOCKS port. It connects over loopback, sends a SOCKS5 greeting and
 * returns true only for the reply 5, 0; a refused connection, a read timeout or a short reply
 * returns false. soTimeout bounds only the read, not the connect.
 */
package app.health

import java.net.InetAddress
import java.net.Socket
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Checks that the running core serves its local SOCKS inbound (127.0.0.1:[socksPort]). */
class HealthChecker(private val socksPort: Int = 8500, private val timeoutMs: Int = 3_000) {
    suspend fun check(): Boolean = withContext(Dispatchers.IO) {
        runCatching {
            Socket(InetAddress.getLoopbackAddress(), socksPort).use { socket ->
                socket.soTimeout = timeoutMs
                // SOCKS5 greeting with "no authentication"; a serving core accepts it.
                socket.getOutputStream().write(byteArrayOf(5, 1, 0))
                val reply = socket.getInputStream().readNBytes(2)
                reply.size == 2 && reply[0].toInt() == 5 && reply[1].toInt() == 0
            }
        }.getOrDefault(false)
    }
}
