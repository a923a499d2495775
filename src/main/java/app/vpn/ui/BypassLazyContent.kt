/*
 * Fills a lazy list with one fixed auto-server entry followed by one entry per server in the
 * current list.
 */
package app.vpn.ui

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import com.priravex.vpn.core.AppSettings
import com.priravex.vpn.core.PriravexRepository
import com.priravex.vpn.core.VpnController
import app.config.Server

internal fun LazyListScope.serverItems(
    selected: MutableState<String>,
    settings: MutableState<AppSettings>,
    repository: PriravexRepository,
    controller: VpnController,
    onSelected: () -> Unit,
    servers: MutableState<List<Server>>,
    focused: MutableState<String>,
    focusRequesters: List<FocusRequester>,
) {
    // The fixed key "auto-server" stays distinct from the share-link keys below only as long as no
    // server's share link equals it.
    item(key = "auto-server") {
        // AutoServerItem returns a function, which is called here with this item scope.
        AutoServerItem(settings, repository, controller, onSelected)(this)
    }
    // Keys are share links, the servers' ids, so they are unique; lazy list keys must not repeat.
    items(servers.value, key = { it.shareLink }) { server ->
        ServerItem(server, servers.value, selected, settings, repository, controller, onSelected, focusRequesters)
    }
}
