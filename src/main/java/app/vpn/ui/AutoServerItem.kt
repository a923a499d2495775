package app.vpn.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.priravex.vpn.core.AppSettings
import com.priravex.vpn.core.PriravexRepository
import com.priravex.vpn.core.VpnController

private class AutoServerItem(
    private val autoServerState: MutableState<AppSettings>,
    private val repository: PriravexRepository,
    private val vpnController: VpnController,
    private val onRefresh: () -> Unit
) : @Composable LazyItemScope.() -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        // Keyed on every input so the click callback is rebuilt only when one of them changes, not
        // on each recomposition.
        val onSelect = remember(autoServerState, repository, vpnController, onRefresh) {
            InstallPermissionCallbackFactory(repository, vpnController, onRefresh, autoServerState, 0)
        }
        AppWidgets.animatedButton(
            onClick = onSelect,
            modifier = Modifier.fillMaxWidth(),
            content = AutoServerCardContent(autoServerState)
        )
    }
}
