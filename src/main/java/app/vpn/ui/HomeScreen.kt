/*
 * Renders the main screen as two weighted columns and turns the tunnel state into a status line, a
 * message and the label and style of the primary button. Tunnel, subscription, server list and
 * selected id are read from the core as Compose state, so each emission recomposes the screen. A
 * primary tap either disconnects, does nothing while a transition runs, sends the user to the
 * server list when no server matches the selection, or asks for VPN consent before starting the
 * tunnel. The local flags for loading and a missing server only affect the message under the
 * status text. Helpers below draw the subscription card and the selected server's flag, name and
 * protocol.
 */
package app.vpn.ui

import android.app.Activity
import android.net.VpnService
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Settings
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import android.content.Context
import app.config.Server
import app.config.UserInfo
import com.priravex.vpn.core.ui.model.ErrorKeys
import com.priravex.vpn.core.ui.model.ServerNames
import app.config.SubscriptionStatus
import com.priravex.vpn.core.PriravexCore
import com.priravex.vpn.core.R
import com.priravex.vpn.core.SubscriptionState
import com.priravex.vpn.core.TunnelState
import com.priravex.vpn.core.ui.model.isKillSwitchBlocking
import com.priravex.vpn.core.ui.theme.PriravexColors
import kotlinx.coroutines.delay

/**
 * Main screen, laid out in two columns: brand header, tunnel status and the
 * Connect / Disconnect button on the left; server, settings and help buttons
 * on the right.
 */
@Composable
fun HomeScreen(
    core: PriravexCore,
    onServers: () -> Unit,
    onSettings: () -> Unit,
    onHelp: () -> Unit,
) {
    val context = LocalContext.current
    val repository = core.repository
    val vpn = core.vpn
    // Each of these flows is collected into state, so any new value recomposes the whole screen
    // and recomputes everything derived below.
    val state by vpn.state.collectAsState()
    val subscription by repository.subscription.collectAsState()
    val servers by repository.servers.collectAsState()
    val selectedId by repository.selectedServerId.collectAsState()
    // Servers are matched on their share link, so current is null both when nothing is selected
    // and when the stored id matches no server in the list.
    val current = servers.firstOrNull { it.shareLink == selectedId }

    // Set when a connect is started, and cleared once the tunnel is up or has failed, on a
    // disconnect tap or a denied consent dialog.
    var loading by remember { mutableStateOf(false) }
    // Keyed on state, so the effect runs again on every tunnel state change, but clears the flag
    // only for the two end states.
    LaunchedEffect(state) { if (state is TunnelState.Connected || state is TunnelState.Failed) loading = false }
    // Set when a tap could not connect because no server is selected yet.
    var connectError by remember { mutableStateOf(false) }

    // The primary button takes focus as soon as the screen is shown.
    val focusRequester = remember { FocusRequester() }
    // With the Unit key this runs once, after the first composition, when the requester has
    // already been handed to the primary button.
    LaunchedEffect(Unit) { focusRequester.requestFocus() }

    // The consent dialog comes back here; only an OK result starts the tunnel.
    val requestVpnPermission = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.StartActivityForResult(),
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK) vpn.startTunnel()
        else loading = false  // reset on denied permission
    }

    // Used as an expression with no else branch, so this when must cover every kind of
    // TunnelState; a new kind stops the build until it is handled here and in the label mapping.
    val statusText = when (state) {
        is TunnelState.Connected -> stringResource(R.string.status_protected)
        is TunnelState.Connecting -> stringResource(R.string.status_connecting)
        is TunnelState.Disconnecting -> stringResource(R.string.status_disconnecting)
        is TunnelState.Failed -> stringResource(R.string.status_failed)
        is TunnelState.Disconnected -> stringResource(R.string.status_not_connected)
    }
    val statusColor = when (state) {
        is TunnelState.Connected -> PriravexColors.connected
        is TunnelState.Failed -> PriravexColors.destructive
        else -> PriravexColors.dark
    }

    // Button label follows the state so it's clear what a press will do; while a
    // transition is in flight it shows the state name.
    val primaryLabel = when (state) {
        is TunnelState.Connected -> stringResource(R.string.button_disconnect)
        is TunnelState.Connecting -> stringResource(R.string.status_connecting)
        is TunnelState.Disconnecting -> stringResource(R.string.status_disconnecting)
        is TunnelState.Failed -> stringResource(R.string.button_retry)
        is TunnelState.Disconnected -> stringResource(R.string.button_connect)
    }
    // Failed and Disconnected both fall to Primary, since a press in either state starts a
    // connect.
    val primaryKind = when (state) {
        is TunnelState.Connected -> ButtonKind.DangerSolid
        is TunnelState.Connecting, is TunnelState.Disconnecting -> ButtonKind.Busy
        else -> ButtonKind.Primary
    }

    // After the 44 dp gap the width is shared 1.15 to 0.85, so the left column gets 57.5 percent
    // and the right 42.5 percent.
    Row(
        modifier = Modifier
            .fillMaxSize()
            .padding(horizontal = Dimens.screenPaddingHorizontal, vertical = Dimens.screenPaddingVertical)
            .padding(horizontal = Dimens.padding),
        horizontalArrangement = Arrangement.spacedBy(44.dp),
        verticalAlignment = Alignment.Top,
    ) {
        Column(
            modifier = Modifier
                .weight(1.15f)
                .fillMaxHeight(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Brand header.
            Row(verticalAlignment = Alignment.CenterVertically) {
                Image(
                    painterResource(R.drawable.logo_priravex),
                    contentDescription = null,
                    modifier = Modifier.size(40.dp),
                )
                Spacer(Modifier.width(12.dp))
                Text(
                    stringResource(R.string.home_title),
                    style = PriravexTypography.bodyTextStyle,
                )
            }
            // Together with the weighted spacer at the bottom of this column it splits the free
            // height evenly, which centres the status block vertically.
            Spacer(Modifier.weight(1f))
            Text(
                text = statusText,
                style = PriravexTypography.titleTextStyle.copy(color = statusColor),
            )
            Spacer(Modifier.height(6.dp))
            // The Connected branch shows elapsed time and Failed shows the resolved failure text;
            // in any other state the loading message wins over the missing-server message, and
            // null leaves the box blank.
            val tunnelMessage: String? = when (val s = state) {
                is TunnelState.Connected -> {
                    val since = s.sinceEpochMs
                    // The clock lives inside the Connected branch, so it is dropped when the
                    // tunnel leaves that state and starts fresh on the next connect.
                    val now = remember { mutableStateOf(System.currentTimeMillis()) }
                    LaunchedEffect(since) {
                        // Ticks once a second to drive the timer; the loop is cancelled when the
                        // branch leaves composition or a new since value restarts it.
                        while (true) { now.value = System.currentTimeMillis(); delay(1000) }
                    }
                    // Example: 3,725,000 ms since connecting gives 3725 seconds, shown as
                    // 01:02:05; the floor at zero keeps a clock behind since from showing negative
                    // time.
                    val seconds = ((now.value - since) / 1000).coerceAtLeast(0L)
                    stringResource(
                        R.string.status_connected_for,
                        String.format("%02d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60),
                    )
                }
                is TunnelState.Failed -> failureReasonText(context, s.reasonKey)
                else -> when {
                    loading -> stringResource(R.string.status_loading)
                    // Needs both the flag and a still missing server, so picking a server hides
                    // the message even before the next tap clears the flag.
                    connectError && current == null -> stringResource(R.string.error_pick_server)
                    else -> null
                }
            }
            // Fixed height box so the button below never moves as the message
            // length changes between states.
            Text(
                text = tunnelMessage ?: " ",
                modifier = Modifier.height(52.dp),
                overflow = TextOverflow.Ellipsis,
                maxLines = 2,
                style = PriravexTypography.captionTextStyle.copy(
                    color = if (state is TunnelState.Failed || loading) PriravexColors.destructive
                            else PriravexColors.muted,
                ),
            )
            Spacer(Modifier.height(14.dp))
            // The lambda is rebuilt only when a key changes; state, current and the two flags are
            // read through state holders, so the body still sees their current values.
            val primaryAction = remember(state, current, onServers, vpn, context, requestVpnPermission) {
                {
                    when (state) {
                        is TunnelState.Connected -> { loading = false; vpn.disconnect() }
                        is TunnelState.Connecting, is TunnelState.Disconnecting -> Unit  // already busy
                        else -> {
                            if (current == null) {
                                // Nothing selected: explain it and open the server list.
                                connectError = true
                                onServers()
                            } else {
                                connectError = false
                                loading = true
                                // prepare gives back a consent intent only when the user has not
                                // yet allowed this app to run a VPN; a null result means consent
                                // exists and the tunnel is started directly.
                                VpnService.prepare(context)?.let { requestVpnPermission.launch(it) }
                                    ?: vpn.startTunnel()
                            }
                        }
                    }
                }
            }
            // Passing focusRequester makes this the button that receives initial focus.
            largeButton(
                label = primaryLabel,
                onClick = primaryAction,
                modifier = Modifier.fillMaxWidth(),
                kind = primaryKind,
                focusRequester = focusRequester,
                fontSizeSp = 30,
                verticalPadding = 26.dp,
            )
            // Shown only while the kill-switch blocks traffic; tapping it switches
            // the blocking off.
            if (state.isKillSwitchBlocking()) {
                Spacer(Modifier.height(14.dp))
                val stopLabel = stringResource(R.string.button_stop_blocking)
                // Keyed on vpn alone so the same click lambda is reused across recompositions.
                val stopAction = remember(vpn) { { vpn.stopBlocking() } }
                largeButton(
                    label = stopLabel,
                    onClick = stopAction,
                    modifier = Modifier.fillMaxWidth(),
                )
            }
            Spacer(Modifier.height(30.dp))
            SubscriptionSection(subscription)
            Spacer(Modifier.weight(1f))
        }
        // Bottom arrangement stacks the update prompt, server summary and the two buttons against
        // the bottom edge of the right column.
        Column(
            modifier = Modifier
                .weight(0.85f)
                .fillMaxHeight(),
            verticalArrangement = Arrangement.Bottom,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            buildVariantUpdatePrompt()
            // Opens the server list; shows the currently selected server.
            summaryButton(
                onClick = onServers,
                modifier = Modifier.fillMaxWidth(),
                summary = {
                    if (current != null) {
                        serverIdentity(
                            countryCodesByName,
                            current,
                            flagSize = ServerFlagDefaults.Size * 1.4f,
                            countryNameSize = Dimens.textSmall * 1.2f,
                            noteSize = Dimens.textSmall * 1.2f,
                        )
                    } else {
                        Text(
                            stringResource(R.string.auto_select_server),
                            style = PriravexTypography.captionTextStyle.copy(fontSize = Dimens.textSmall * 1.2f),
                        )
                        Text(
                            stringResource(R.string.auto_select_default_note),
                            style = PriravexTypography.captionTextStyle.copy(fontSize = Dimens.textSmall * 1.2f),
                        )
                    }
                },
            )
            Spacer(Modifier.height(26.dp))
            val settingsLabel = stringResource(R.string.settings_title)
            largeButton(
                label = settingsLabel,
                onClick = onSettings,
                modifier = Modifier.fillMaxWidth(),
                icon = Icons.Filled.Settings,
            )
            Spacer(Modifier.height(26.dp))
            val helpLabel = stringResource(R.string.help_button)
            largeButton(
                label = helpLabel,
                onClick = onHelp,
                modifier = Modifier.fillMaxWidth(),
                icon = Icons.Filled.Info,
            )
        }
    }
}

/**
 * Subscription block on the home screen: the user info card for an active plan,
 * a plain card for any other plan status. Nothing is shown until the
 * subscription is loaded.
 */
@Composable
fun SubscriptionSection(state: SubscriptionState) {
    // Any state other than Loaded fails the safe cast, and the Elvis return leaves the section
    // empty.
    val loaded = state as? SubscriptionState.Loaded ?: return
    val subscription = loaded.subscription
    if (subscription.status != SubscriptionStatus.active) {
        // A plan that is not active gets an empty card of the same width and padding, which keeps
        // its space on the screen.
        cardContainer(modifier = Modifier.fillMaxWidth(), padding = 18.dp) {}
        return
    }

    val userInfo = subscription.userInfo
    // An active plan with no user info shows no card at all.
    if (userInfo == null) return
    cardContainer(modifier = Modifier.fillMaxWidth(), padding = 18.dp) {
        UserInfoBlock(userInfo = userInfo)
    }
}

/** The localized text of a tunnel failure key. */
fun failureReasonText(context: Context, key: String): String = ErrorKeys.resolve(context, key)

/** The user info row of an active plan: days left and traffic used. */
@Composable
fun UserInfoBlock(userInfo: UserInfo) {
    SubscriptionContent(1, userInfo)
}

/**
 * Reference flag size; serverIdentity scales the flag's font by the ratio of the requested size to
 * this one.
 */
object ServerFlagDefaults {
    val Size = 28.dp
}

/** Country names in lower case with their two-letter codes, shown when a name has no flag. */
val countryCodesByName: Map<String, String> = mapOf(
    "finland" to "FI", "germany" to "DE", "netherlands" to "NL", "russia" to "RU", "usa" to "US",
    "turkey" to "TR", "france" to "FR", "uk" to "GB", "sweden" to "SE", "poland" to "PL",
)

/** The selected server: its flag (or country code), its name and its protocol. */
@Composable
fun serverIdentity(countryCodesByName: Map<String, String>, server: Server, flagSize: Dp, countryNameSize: TextUnit, noteSize: TextUnit) {
    val name = ServerNames.withoutEmoji(server.name)
    // An emoji in the server name is used first; otherwise the first map entry, in listed order,
    // whose key starts the lower-cased name gives a country code, and no match leaves the flag
    // empty.
    val flag = ServerNames.emoji(server.name).ifEmpty {
        countryCodesByName.entries.firstOrNull { name.lowercase().startsWith(it.key) }?.value.orEmpty()
    }
    Row(verticalAlignment = Alignment.CenterVertically) {
        // With an empty flag the spacer is skipped too, so the name starts at the left edge.
        if (flag.isNotEmpty()) {
            // Dividing two Dp values gives a plain ratio; with the home screen's size of 28 dp
            // times 1.4 the body font size is multiplied by 1.4.
            Text(flag, style = PriravexTypography.bodyTextStyle.copy(fontSize = PriravexTypography.bodyTextStyle.fontSize * (flagSize / ServerFlagDefaults.Size)))
            Spacer(Modifier.width(10.dp))
        }
        Column {
            // Limited to one line with an ellipsis so a long name cannot push the protocol line
            // down.
            Text(name, maxLines = 1, overflow = TextOverflow.Ellipsis, style = PriravexTypography.bodyTextStyle.copy(fontSize = countryNameSize))
            // The protocol name is shown in upper case under the server name.
            Text(server.proto.name.uppercase(), style = PriravexTypography.captionTextStyle.copy(fontSize = noteSize, color = PriravexColors.Muted))
        }
    }
}

/** The TV build's update prompt above the buttons. */
@Composable
fun buildVariantUpdatePrompt() {
    UpdatePrompt(Modifier.fillMaxWidth(), compact = true)
}
