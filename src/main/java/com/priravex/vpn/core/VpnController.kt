/*
 * Declares the tunnel control contract: implementors supply the state, connect, disconnect and the
 * consent intent, while the default methods route settings changes, Home's start and Home's stop
 * onto those.
 */
package com.priravex.vpn.core

import android.content.Context
import android.content.Intent
import kotlinx.coroutines.flow.StateFlow

interface VpnController {
    /** Default implementation of applySettings: reconnects when connected. */
    fun applySettings() = reconnectIfConnected()

    /** Current VPN state. */
    val state: StateFlow<TunnelState>

    fun connect()
    fun disconnect()

    /** Starts the tunnel once the VPN consent is granted (Home's connect). */
    fun startTunnel() = connect()

    /** Switches off the kill switch's blocking (Home's stop button): the tunnel is stopped. */
    fun stopBlocking() = disconnect()
    fun permissionIntent(context: Context): Intent?
}
