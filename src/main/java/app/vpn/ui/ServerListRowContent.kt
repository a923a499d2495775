/*
 * Renders the row at a given index of the manual server list as a focusable card. It looks up the
 * server, decides whether its check badge shows and uses a remembered ServerSelectAction as the
 * click handler. A row counts as selected only when its share link equals the selected-server
 * state and auto mode is off, so turning auto on clears every manual check.
 */
package app.vpn.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import app.config.Server
import com.priravex.vpn.core.AppSettings
import com.priravex.vpn.core.PriravexRepository
import com.priravex.vpn.core.VpnController

internal class ServerListRowContent(
    private val servers: List<Server>,
    private val selectedServerState: MutableState<String>,
    private val settingsState: MutableState<AppSettings>,
    private val repository: PriravexRepository,
    private val vpnController: VpnController,
    private val onSelected: () -> Unit,
    private val focusRequesters: List<FocusRequester>
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int
    ) = with(scope) {
        // servers[index] throws if the index is out of range, so the caller must pass only indices
        // inside servers.
        val server = servers[index]
        val selected = server.shareLink == selectedServerState.value && !settingsState.value.autoServer
        val onSelect = remember(
            selectedServerState,
            server,
            settingsState,
            repository,
            vpnController,
            onSelected
        ) {
            ServerSelectAction(
                server,
                repository,
                vpnController,
                onSelected,
                selectedServerState,
                settingsState
            )
        }
        // getOrNull allows a requester list shorter than servers, and rows past its end get null
        // and no requester.
        val focusRequester = focusRequesters.getOrNull(index)
        FocusCard(
            onClick = onSelect,
            modifier = Modifier.fillMaxWidth(),
            focusRequester = focusRequester,
            content = { focused -> ServerCardContent(server, selected)(this, focused) }
        )
    }
}
