/*
 * Handles a tap on the connect toggle. The current tunnel state decides the single action:
 * connect, ask for VPN permission, disconnect, or nothing while a disconnect is in progress.
 */
package app.vpn.ui

import android.content.Context
import android.content.Intent
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.ActivityResult
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.priravex.vpn.core.TunnelState
import com.priravex.vpn.core.VpnController
import app.config.Server

/// Toggle: connect ↔ disconnect, with the permission prompt on the way in.
/// Without a server, [onNoServer] runs instead of connecting.
data class ToggleAction(
    val server: Server?,
    val onNoServer: () -> Unit,
    val controller: VpnController,
    val context: Context,
    val permissionLauncher: ManagedActivityResultLauncher<Intent, ActivityResult>,
    val loading: MutableState<Boolean>,
    val showConnectError: MutableState<Boolean>,
    val tunnelState: State<TunnelState>,
) : () -> Unit {
    override fun invoke() {
        // Both flags are reset first, so values from an earlier tap do not carry over; only the
        // no-server branch sets the error again.
        loading.value = false
        showConnectError.value = false
        when (tunnelState.value) {
            is TunnelState.Disconnected, is TunnelState.Failed -> {
                if (server == null) {
                    showConnectError.value = true
                    onNoServer()
                } else {
                    // A null intent means no permission prompt is needed, so connect runs at once;
                    // otherwise only the prompt is launched here and connect is not called.
                    val intent = controller.permissionIntent(context)
                    if (intent == null) {
                        controller.connect()
                    } else {
                        permissionLauncher.launch(intent)
                    }
                }
            }
            is TunnelState.Connecting, is TunnelState.Connected -> controller.disconnect()
            is TunnelState.Disconnecting -> Unit
        }
    }
}
