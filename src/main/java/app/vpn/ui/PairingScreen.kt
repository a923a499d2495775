/*
 * Runs the phone-pairing screen. A LoginPoller fetches a code and waits for the phone, and its
 * state drives the status line, the QR card and the first focus. The poller accepts only links
 * that the repository's import check passes, then starts the import on the flow's scope. A
 * saveable host and a disposable effect resume the code after recreation or cancel it on leaving.
 * A remembered clock feeds the countdowns. When the error from a phone link's failed import
 * clears, a new code is requested.
 */
package app.vpn.ui

import android.app.Activity
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LocalLifecycleOwner
import app.config.ProxyConfigLambda
import app.vpn.R
import app.vpn.ui.pairing.PairingController
import com.priravex.vpn.core.ImportCheck
import com.priravex.vpn.core.ui.theme.PriravexColors
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import pairing.ConnectingState
import pairing.ConnectionState
import pairing.Declined
import pairing.HttpPairingService
import pairing.LoginPoller
import pairing.OfflineState
import pairing.PairedState
import pairing.PairingApi
import pairing.PairingInfo
import pairing.RateLimitedState
import pairing.Requesting
import pairing.ScopeHolder
import pairing.TooManyExpired
import pairing.UnavailableState
import pairing.UnpairedState
import pairing.WaitingState

/**
 * Pairing with a phone: a code from the pairing service ([pairingApi], else the service that the
 * pairing_base_urls setting names), shown with its QR code and a countdown, until the phone sends
 * a subscription link, which [flow] imports. The code outlives the activity being recreated and is
 * cancelled when the screen is left.
 */
@Composable
fun PairingScreen(flow: ImportViewModel, onBack: () -> Unit, pairingApi: PairingApi?) {
    val context = LocalContext.current
    val lifecycle = LocalLifecycleOwner.current.lifecycle
    val scope = rememberCoroutineScope()
    // ComposeHost.SAVER keeps the host across activity recreation, where a plain remember would
    // start again from null.
    val host = rememberSaveable(saver = ComposeHost.SAVER) { ComposeHost(null) }
    // Built once while the screen stays composed, so the same poller and its state persist across
    // recompositions.
    val poller = remember {
        // The pairing_base_urls resource is read only when no pairingApi is passed, and its
        // entries are copied into an ArrayList.
        val service = pairingApi
            ?: HttpPairingService(ArrayList(context.resources.getStringArray(R.array.pairing_base_urls).asList()))
        // The predicate limits accepted links to those the repository finds importable. onResult
        // sets importing before launching, so New code and the enabled flag react at once.
        // foreground is true while the lifecycle is at least STARTED and starts as true.
        LoginPoller(
            service,
            scope,
            predicate = { flow.repository.checkImport(it) is ImportCheck.Ok },
            onResult = { link ->
                // The phone's approval stands for the confirmation that a typed link asks for.
                val ok = flow.repository.checkImport(link) as ImportCheck.Ok
                flow.importing.value = true
                flow.scope.launch { flow.importServers(ok) }
            },
            cleanupScope = ScopeHolder.scope,
            foreground = lifecycle.currentStateFlow.map { it.isAtLeast(Lifecycle.State.STARTED) }
                .stateIn(scope, SharingStarted.Eagerly, true),
        )
    }
    // Resumes a saved code or asks for a new one; leaving the screen cancels it.
    DisposableEffect(poller) {
        // The ProxyConfigLambda result is cast to the DisposableEffectResult that DisposableEffect
        // needs, so its disposal runs when the poller key changes or the screen leaves.
        ProxyConfigLambda(host, poller, lifecycle, context as? Activity, 2).invoke(this) as DisposableEffectResult
    }
    // Turns the poller's state into Compose state, which the status line, the card and the focus
    // choice all read.
    val state = poller.state.collectAsState()
    // A failed import of the phone's link: once its dialog is closed, a new code, as "New code" asks.
    val importFailed = remember { mutableStateOf(false) }
    // Keyed on the error value, so it runs each time an error appears, changes or clears.
    LaunchedEffect(flow.error.value) {
        if (flow.error.value != null) {
            // The flag is set only for errors that arrive while paired; an error in any other
            // state leaves it false.
            importFailed.value = state.value is PairedState
        } else if (importFailed.value) {
            // The flag is cleared first, so a later clear asks for no second code; requestCode
            // still does nothing if importing is true.
            importFailed.value = false
            requestCode(poller, flow.importing)
        }
    }
    // The clock reading that countdowns subtract from, starting at ElapsedRealtimeRef() and
    // updated by tickerJob.
    val now = remember { mutableLongStateOf(ElapsedRealtimeRef()) }
    // Keyed on Unit, so the ticker runs for as long as the screen stays composed.
    LaunchedEffect(Unit) { tickerJob(now) }
    val view = LocalView.current
    // Tied to the view as its key and disposed with the screen.
    DisposableEffect(view) { KeepScreenOnEffect(view, true).invoke(this) }
    val primary = remember { FocusRequester() }
    val back = remember { FocusRequester() }
    // derivedStateOf turns importing into an enabled flag: true exactly when no import is running.
    val enabled = remember { derivedStateOf { !flow.importing.value } }
    // Passing false as isReady means the first focus is attempted once after the two frame waits.
    LaunchedEffect(Unit) { focusFirstButton(false, primary, back, state, enabled) }
    Row(
        Modifier.fillMaxSize().padding(horizontal = Dimens.screenPaddingHorizontal, vertical = Dimens.screenPaddingVertical),
        horizontalArrangement = Arrangement.spacedBy(44.dp),
    ) {
        Column(Modifier.weight(1.15f), verticalArrangement = Arrangement.spacedBy(16.dp)) {
            Text(stringResource(R.string.pair_title), style = PriravexTypography.titleTextStyle)
            Text(stringResource(R.string.pair_body), style = PriravexTypography.captionTextStyle.copy(color = PriravexColors.Muted))
            // "Paired" stands only while the phone's link is imported.
            if (state.value !is PairedState || flow.importing.value) showConnectionState(state.value, now.longValue)
            Row(horizontalArrangement = Arrangement.spacedBy(20.dp)) {
                ButtonText(
                    stringResource(R.string.pair_new_code),
                    remember(poller) { RequestCodeAction(poller, flow.importing) },
                    Modifier.weight(1f).testTag("pair_new_code"),
                    primary,
                    ButtonKind.Primary,
                )
                ButtonText(stringResource(R.string.pair_back), onBack, Modifier.weight(1f).testTag("pair_back"), back)
            }
        }
        Column(Modifier.weight(0.85f), horizontalAlignment = Alignment.CenterHorizontally) {
            cardContainer(Modifier.fillMaxWidth(), 24.dp) {
                // Only a waiting state passes a PairingInfo built from its bot URL; every other
                // state passes null.
                OnboardingContent(2, (state.value as? WaitingState)?.let { PairingInfo(it.botUrl) }, state)()
            }
        }
    }
}

/**
 * The code and its countdown while waiting for the phone, else a line on how pairing stands.
 */
@Composable
fun showConnectionState(state: ConnectionState, nowMs: Long) {
    // Rounds up to whole seconds: 1 ms left gives 1, 61 000 ms gives 61, and a deadline already
    // passed gives 0.
    val secondsLeft = { untilMs: Long -> ((untilMs - nowMs).coerceAtLeast(0L) + 999) / 1000 }
    // Minutes and zero-padded seconds, e.g. 61 gives 1:01 and 0 gives 0:00.
    val clock = { seconds: Long -> "%d:%02d".format(seconds / 60, seconds % 60) }
    // The code appears above the status only while waiting; every other state shows the status
    // alone.
    if (state is WaitingState) {
        Text(state.code, Modifier.testTag("pair_code"), style = PriravexTypography.titleTextStyle)
    }
    val text = when (state) {
        is WaitingState -> stringResource(
            if (state.connectionProblem) R.string.pair_connection_problem else R.string.pair_expires_in,
            clock(secondsLeft(state.expiresAtMs)),
        )
        // Connecting and requesting share one message.
        ConnectingState, Requesting -> stringResource(R.string.pair_requesting)
        is PairedState -> stringResource(R.string.pair_paired)
        UnpairedState -> stringResource(R.string.pair_unpaired)
        Declined -> stringResource(R.string.pair_declined)
        TooManyExpired -> stringResource(R.string.pair_too_many_expired)
        is RateLimitedState -> stringResource(R.string.pair_rate_limited, clock(secondsLeft(state.untilMs)))
        is OfflineState -> stringResource(if (state.retrying) R.string.pair_offline_retrying else R.string.pair_offline)
        is UnavailableState -> stringResource(if (state.retrying) R.string.pair_unavailable_retrying else R.string.pair_unavailable)
        else -> ""
    }
    // States not listed give an empty string, and the status Text is still drawn.
    Text(text, Modifier.testTag("pair_status"), style = PriravexTypography.bodyTextStyle)
}

/**
 * A new code, unless the link that the phone sent is being imported.
 */
internal fun requestCode(controller: PairingController, busy: MutableState<Boolean>) {
    // busy is the flow's importing state, so during an import a restart is never requested.
    if (!busy.value) controller.restart()
}

/**
 * Which of the pairing screen's buttons takes the first focus.
 */
enum class FocusTarget { Primary, Back }
