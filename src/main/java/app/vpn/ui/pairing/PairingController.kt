/*
 * Declares the hook the pairing screen's restart button calls, plus two marker types that extend
 * ConnectionState so other code can tell a waiting pairing from one that has ended.
 */
package app.vpn.ui.pairing

import pairing.ConnectionState

/**
 * What the pairing screen's "new code" button drives.
 */
fun interface PairingController {
    fun restart()
}

/**
 * Pairing waits on the network or the service: offline, unavailable or rate limited.
 */
interface ConnectionProblemState : ConnectionState

/**
 * Pairing has ended without a link; only a new code goes on.
 */
interface ErrorState : ConnectionState
