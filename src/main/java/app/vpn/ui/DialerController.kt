/*
 * Single-method functional interface, so a lambda can supply the step that opens the TUN device
 * for a server configuration.
 */
package app.vpn.ui

import app.tun.TunHandle
import app.tunnel.ServerConfig

/** Opens the TUN interface for a session; null when the system refuses it. */
fun interface DialerController {
    fun create(config: ServerConfig): TunHandle?
}
