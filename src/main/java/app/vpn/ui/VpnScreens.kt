/*
 * Builds the server list and settings screens from the repository's state flows, mirroring some
 * flows into MutableState for helpers that take one. The server list measures latencies on entry,
 * scrolls to and focuses the selected row, and lets the user re-measure or refresh. Choosing a row
 * is handled by the row content, which also receives onBack. The settings screen writes routing
 * and kill-switch changes through the repository and then asks the VPN controller to apply them.
 * Removing the subscription disconnects before launching the removal.
 */
@file:JvmName("VpnScreens")

package app.vpn.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.config.RoutingMode
import app.config.Server
import app.vpn.R
import com.priravex.vpn.core.AppSettings
import com.priravex.vpn.core.PriravexCore
import com.priravex.vpn.core.PriravexRepository
import com.priravex.vpn.core.VpnController
import com.priravex.vpn.core.ui.theme.PriravexColors
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/** A state that follows [flow], for the pieces that take a MutableState. */
@Composable
private fun <T> rememberMirror(flow: StateFlow<T>): MutableState<T> {
    // Keyed on flow, so a different flow gets a fresh state seeded with its own current value
    // rather than the old one's.
    val state = remember(flow) { mutableStateOf(flow.value) }
    // Each emission overwrites the state, so a write made elsewhere to the returned state lasts
    // only until the flow's next new value.
    LaunchedEffect(flow) { flow.collect { state.value = it } }
    return state
}

/**
 * The server list: the auto entry and the servers with their latency. Picking one selects it
 * and goes back; the header measures the latencies and refreshes the subscription.
 */
@Composable
fun ServerListScreen(repository: PriravexRepository, vpn: VpnController, onBack: () -> Unit) {
    val scope = rememberCoroutineScope()
    // servers and settings are mirrored because scrollToSelected and the row helpers take
    // MutableState, while selectedId is read directly.
    val servers = rememberMirror(repository.servers)
    val settings = rememberMirror(repository.settings)
    val selectedId by repository.selectedServerId.collectAsState()
    val selected = remember { mutableStateOf("") }
    // Rewritten from the repository on every recomposition, with a null id becoming an empty
    // string. scrollToSelected compares this value with each server's shareLink.
    selected.value = selectedId.orEmpty()
    val focused = remember { mutableStateOf("") }
    val testing = remember { mutableStateOf(false) }
    val listState = rememberLazyListState()
    val backFocus = remember { FocusRequester() }
    // One requester per server, rebuilt only when the count changes. If the list changes but keeps
    // its size, rows reuse requesters by position.
    val focusRequesters = remember(servers.value.size) { List(servers.value.size) { FocusRequester() } }
    // The latencies are measured once on entering the screen.
    LaunchedEffect(repository) { measureLatency(repository) }
    // Keyed on emptiness, so it runs on entry and again only when the list turns empty or
    // non-empty. With no servers, the focus goes to the back button instead.
    LaunchedEffect(servers.value.isEmpty()) { scrollToSelected(listState, servers, backFocus, selected, focusRequesters) }
    Column(Modifier.fillMaxSize().padding(horizontal = Dimens.screenPaddingHorizontal, vertical = Dimens.screenPaddingVertical)) {
        Row(horizontalArrangement = Arrangement.spacedBy(20.dp)) {
            ButtonText(stringResource(R.string.cd_back), onBack, focusRequester = backFocus)
            Text(stringResource(R.string.servers_title), Modifier.weight(1f), style = PriravexTypography.subtitleTextStyle)
            // While testing is true the label switches and taps are ignored. The probe is handed
            // the same testing state that the label reads.
            ButtonText(
                stringResource(if (testing.value) R.string.home_pinging else R.string.home_ping_hint),
                { if (!testing.value) scope.launch(block = LatencyProbeJob(repository, testing)) },
                Modifier.testTag("servers_ping"),
            )
            // The refresh runs in the screen's composition scope, so leaving the screen cancels
            // it.
            ButtonText(stringResource(R.string.cd_refresh), { scope.launch(block = RefreshSubscriptionCoroutine(true, repository)) })
        }
        // The empty message sits above the LazyColumn, which still composes with no rows.
        if (servers.value.isEmpty()) {
            Text(stringResource(R.string.servers_empty_title), Modifier.padding(top = 24.dp), style = PriravexTypography.bodyTextStyle)
        }
        LazyColumn(
            Modifier.fillMaxWidth().padding(top = 20.dp),
            state = listState,
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            serverItems(selected, settings, repository, vpn, onBack, servers, focused, focusRequesters)
        }
    }
}

/** One server row of the list: the row content of its index. */
@Composable
internal fun LazyItemScope.ServerItem(
    server: Server,
    servers: List<Server>,
    selected: MutableState<String>,
    settings: MutableState<AppSettings>,
    repository: PriravexRepository,
    controller: VpnController,
    onSelected: () -> Unit,
    focusRequesters: List<FocusRequester>,
) {
    // The index comes from indexOf, so equal servers all get the first match's index, and a server
    // not in the list gets -1.
    ServerListRowContent(servers, selected, settings, repository, controller, onSelected, focusRequesters).invoke(this, servers.indexOf(server))
}

/** Settings: routing mode, the kill switch, support, bypass apps, the update status and removing the subscription. */
@Composable
fun SettingsScreen(
    core: PriravexCore,
    onBack: () -> Unit,
    onSupport: () -> Unit,
    onBypassApps: () -> Unit,
    bypassReturned: Boolean,
    onBypassReturnHandled: () -> Unit,
) {
    val repository = core.repository
    val scope = rememberCoroutineScope()
    // settings is collected here, so toggling either card recomposes the screen with the new
    // values from the repository.
    val settings by repository.settings.collectAsState()
    val confirmRemove = remember { mutableStateOf(false) }
    val bypassFocus = remember { FocusRequester() }
    // Coming back from the bypass apps screen puts the focus back on its entry.
    LaunchedEffect(bypassReturned) {
        if (bypassReturned) {
            runCatching { bypassFocus.requestFocus() }
            // Reports the return as handled. The effect runs again only when bypassReturned
            // changes value, so a later return refocuses only after the caller has set it back to
            // false.
            onBypassReturnHandled()
        }
    }
    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState())
            .padding(horizontal = Dimens.screenPaddingHorizontal, vertical = Dimens.screenPaddingVertical),
        verticalArrangement = Arrangement.spacedBy(22.dp),
    ) {
        Row(horizontalArrangement = Arrangement.spacedBy(20.dp)) {
            ButtonText(stringResource(R.string.cd_back), onBack)
            Text(stringResource(R.string.settings_title), style = PriravexTypography.subtitleTextStyle)
        }
        SettingsSection(stringResource(R.string.settings_section_routing), null, null) {
            Column(verticalArrangement = Arrangement.spacedBy(14.dp)) {
                // The two modes offered: smart routing, or all traffic through the proxy.
                for (mode in listOf(RoutingMode.smart, RoutingMode.proxy)) {
                    // smart picks the smart-routing texts, and proxy uses the global ones.
                    val smart = mode == RoutingMode.smart
                    RoutingModeOption(
                        stringResource(if (smart) R.string.routing_smart else R.string.routing_global),
                        stringResource(if (smart) R.string.routing_smart_description else R.string.routing_global_description),
                        settings.routingMode == mode,
                        null,
                        Modifier.fillMaxWidth().testTag("routing_" + mode.name),
                    ) {
                        // applySettings is called right after updateSettings returns. Tapping the
                        // already-selected mode writes the same value and applies again.
                        repository.updateSettings { it.copy(routingMode = mode) }
                        core.vpn.applySettings()
                    }
                }
            }
        }
        SettingsSection(stringResource(R.string.settings_section_protection), null, null) {
            // The kill switch card, which shows its hint while it is on.
            val hint = if (settings.killSwitch) "\n" + stringResource(R.string.settings_kill_switch_hint) else ""
            RoutingModeOption(
                stringResource(R.string.settings_kill_switch),
                stringResource(R.string.settings_kill_switch_description) + hint,
                settings.killSwitch,
                null,
                Modifier.fillMaxWidth().testTag("kill_switch"),
            ) {
                // The toggle flips the stored value inside the update lambda rather than the
                // displayed one, then applies the settings.
                repository.updateSettings { it.copy(killSwitch = !it.killSwitch) }
                core.vpn.applySettings()
            }
        }
        // Support and bypass pass a click, so they render as focusable cards. Only bypass passes a
        // requester, the one the return effect above focuses.
        SettingsSection(stringResource(R.string.settings_support), onSupport, null) {
            Text(stringResource(R.string.settings_support_subtitle), Modifier.padding(20.dp), style = PriravexTypography.bodyTextStyle)
        }
        SettingsSection(stringResource(R.string.bypass_title), onBypassApps, bypassFocus) {
            Text(stringResource(R.string.bypass_helper), Modifier.padding(20.dp), style = PriravexTypography.bodyTextStyle)
        }
        // The updater's status with its action (check, install, retry, allow installs).
        Column { UpdateStatusCard() }
        SettingsSection(stringResource(R.string.settings_section_subscription), null, null) {
            // Mode 2 takes SubscriptionContent's deactivate branch, and the lambda only opens the
            // confirm dialog below.
            SubscriptionContent(2, { confirmRemove.value = true })
        }
    }
    // The dialog is composed outside the scrolling column, and only while the flag is set.
    // Cancelling just clears the flag.
    if (confirmRemove.value) {
        confirmDialog(
            title = stringResource(R.string.settings_remove_confirm_title),
            message = stringResource(R.string.settings_remove_confirm_message),
            confirmText = stringResource(R.string.settings_remove_confirm_action),
            onConfirm = {
                // The flag is cleared first; the removal runs after the disconnect returns.
                confirmRemove.value = false
                core.vpn.disconnect()
                scope.launch(block = RemoveSubscriptionCoroutine(repository))
            },
            onCancel = { confirmRemove.value = false },
            dismissText = stringResource(R.string.common_cancel),
            dismissable = true,
        )
    }
}

/** A routing mode card: title and description, with a check badge when selected. */
@Composable
fun RoutingModeOption(
    title: String,
    description: String,
    selected: Boolean,
    focusRequester: FocusRequester?,
    modifier: Modifier,
    onClick: () -> Unit,
) {
    // The selected card is dark until focused, behind its cream text.
    animatedButton(onClick, modifier, focusRequester, unfocusedBackground = if (selected) PriravexColors.Dark else PriravexColors.Cream) { focused ->
        FocusCardContent(title, description, selected, focused)
    }
}

/** A titled settings section; with [onClick] its content is a focusable card. */
@Composable
fun SettingsSection(
    title: String,
    onClick: (() -> Unit)?,
    focusRequester: FocusRequester?,
    content: @Composable () -> Unit,
) {
    // Without onClick the content is placed directly and focusRequester is not used.
    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        Text(title, style = PriravexTypography.labelTextStyle)
        if (onClick != null) {
            FocusCard(onClick, Modifier.fillMaxWidth(), focusRequester) { content() }
        } else {
            content()
        }
    }
}
