/*
 * Builds the list entry for automatic server selection as a focusable card. A click turns auto
 * mode on in the repository, asks the VPN controller to apply settings and then calls the caller's
 * callback. AutoServerCardContent draws the card's face from the same settings state, so its check
 * badge follows the saved auto flag.
 */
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

internal class AutoServerItem(
    private val settingsState: MutableState<AppSettings>,
    private val repository: PriravexRepository,
    private val vpnController: VpnController,
    private val onSelected: () -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // remember is keyed on every captured dependency, so one click action is kept across
        // recompositions and a new one is built only when one of them changes.
        val onSelect = remember(settingsState, repository, vpnController, onSelected) {
            AutoServerSelectAction(repository, vpnController, onSelected, settingsState, 0)
        }
        FocusCard(
            onClick = onSelect,
            modifier = Modifier.fillMaxWidth(),
            content = { focused -> AutoServerCardContent(settingsState)(this, focused) }
        )
    }
}

/** The click of the auto entry: turns the auto server on, applies it, then [onDone]. */
internal class AutoServerSelectAction(
    private val repository: PriravexRepository,
    private val vpnController: VpnController,
    private val onDone: () -> Unit,
    private val settingsState: MutableState<AppSettings>,
    private val kind: Int,
) : () -> Unit {
    override fun invoke() {
        repository.updateSettings { it.copy(autoServer = true) }
        vpnController.applySettings()
        onDone()
    }
}
