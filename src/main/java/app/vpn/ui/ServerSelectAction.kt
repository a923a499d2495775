/*
 * Turns a click on a manual server row into, in order, a repository selection, an optional
 * settings reapply and the caller's callback.
 */
package app.vpn.ui

import androidx.compose.runtime.MutableState
import app.config.Server
import com.priravex.vpn.core.AppSettings
import com.priravex.vpn.core.PriravexRepository
import com.priravex.vpn.core.VpnController

/** Selects the server; reapplies VPN settings unless it already was the active manual pick. */
internal class ServerSelectAction(
    private val server: Server,
    private val repository: PriravexRepository,
    private val vpnController: VpnController,
    private val onDone: () -> Unit,
    private val selectedServerState: MutableState<String>,
    private val settingsState: MutableState<AppSettings>,
) : () -> Unit {
    override fun invoke() {
        val shareLink = server.shareLink
        // Computed before selectServer so it reflects the choice in force before this click.
        val samePick = selectedServerState.value == shareLink && !settingsState.value.autoServer
        repository.selectServer(shareLink)
        // Skipping the reapply means a second click on the active manual row changes nothing but
        // still runs onDone.
        if (!samePick) vpnController.applySettings()
        onDone()
    }
}
