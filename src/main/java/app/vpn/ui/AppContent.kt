package app.vpn.ui

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.Saver
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.vpn.R
import com.priravex.vpn.core.PriravexCore
import com.priravex.vpn.core.SubscriptionState
import com.priravex.vpn.core.VpnController
import com.priravex.vpn.core.ui.model.ErrorKeys
import com.priravex.vpn.core.ui.theme.PriravexColors
import kotlinx.coroutines.launch

/** The screens of the TV app; the host switches on them by name. */
enum class Screen { Onboarding, Pairing, Home, Servers, Settings, Support, BypassApps }

typealias AppRoute = Screen
typealias ImportFlow = ImportViewModel

object ImportScreens {
    /** Saves the back stack as screen names; [restoreStack] reads them back. */
    @JvmField
    val stackSaver: Saver<SnapshotStateList<Screen>, Any> = Saver(
        save = { stack -> ArrayList(stack.map { it.name }) },
        restore = { restoreStack(it) },
    )

    // Restore the back stack from saved route names; an unknown name yields an empty stack.
    private fun restoreStack(arg: Any): SnapshotStateList<AppRoute> {
                @Suppress("UNCHECKED_CAST")
                val names = arg as List<String>
                // The non-local return aborts the whole restore: one unknown name discards every
                // route, not just that one.
                val routes = names.map { name ->
                    AppRoute.entries.firstOrNull { it.name == name } ?: return SnapshotStateList<AppRoute>()
                }
                // All names are resolved before the stack is built, so a partly restored stack is
                // never returned.
                val stack = SnapshotStateList<AppRoute>()
                stack.addAll(routes)
                return stack
    }

    /** TvApp's go: pushes [screen] onto [stack]. */
    fun openScreen(flow: ImportFlow, stack: SnapshotStateList<Screen>, screen: Screen) {
        stack.add(screen)
    }

    /** TvApp's back: pops the top screen; leaving the bypass apps screen raises the flag. */
    fun popScreen(stack: SnapshotStateList<Screen>, bypassReturned: MutableState<Boolean>) {
        // The check runs before removeAt, so it sees the stack as it was before the pop.
        if (stack.last() == Screen.BypassApps) {
            bypassReturned.value = true
        }
        stack.removeAt(stack.lastIndex)
    }

    /**
     * The import flow's dialogs: the confirmation of a checked link, the progress of the import
     * and its error. Only Onboarding gets false; every other screen shows the overlay.
     */
    @Composable
    fun flowOverlay(flow: ImportFlow, show: Boolean) {
        if (!show) return
        val context = LocalContext.current
        val pending = flow.pendingCheck.value
        val error = flow.error.value
        if (pending != null) {
            confirmDialog(
                title = stringResource(R.string.import_confirm_title),
                message = stringResource(R.string.import_confirm_message),
                confirmText = stringResource(R.string.import_confirm_action),
                onConfirm = { confirmImport(flow) },
                onCancel = { flow.pendingCheck.value = null },
                dismissText = stringResource(R.string.common_cancel),
            )
        } else if (flow.importing.value) {
            overlayDialog(title = stringResource(R.string.onboarding_importing), onDismiss = {}) {
                CircularProgressIndicator(color = PriravexColors.Dark)
            }
        } else if (error != null) {
            confirmDialog(
                title = stringResource(R.string.import_failed),
                message = ErrorKeys.resolve(context, error),
                confirmText = stringResource(R.string.settings_ok),
                onConfirm = { flow.setError(null) },
                onCancel = { flow.setError(null) },
                dismissText = null,
            )
        }
    }

    /** Starts the import of the confirmed link; a second call finds no pending link. */
    fun confirmImport(flow: ImportFlow) {
        val pending = flow.pendingCheck.value ?: return
        // pendingCheck is cleared and importing is set before the launch, so a later call sees
        // null and does not start a second import.
        flow.pendingCheck.value = null
        flow.importing.value = true
        flow.scope.launch { flow.importServers(pending) }
    }
}

/**
 * The navigation host: renders the top screen of the back stack inside a full-size cream box,
 * then the import overlay (hidden during onboarding) and the dialogs.
 */
@Composable
fun TvApp(core: PriravexCore) {
    val repository = core.repository
    val scope = rememberCoroutineScope()
    val subscription by repository.subscription.collectAsState()
    val signedIn = subscription is SubscriptionState.Loaded
    val stack = rememberSaveable(saver = ImportScreens.stackSaver) { SnapshotStateList<Screen>() }
    val bypassReturned = rememberSaveable { mutableStateOf(false) }
    val flow = remember { ImportFlow(repository, scope, onImported = {}) }
    val overlays = remember { OverlayHost() }
    // The root follows the subscription: Home once one is loaded, Onboarding otherwise. Only a
    // change resets the stack, so a stack restored after recreation stays.
    val rootFor = rememberSaveable { mutableStateOf<Boolean?>(null) }
    LaunchedEffect(signedIn) {
        if (rootFor.value != signedIn) ResetNavigationCoroutine(stack, signedIn).invoke(this)
        rootFor.value = signedIn
    }
    // Back pops the stack; at its root the activity handles it.
    BackHandler(enabled = stack.size > 1) { ImportScreens.popScreen(stack, bypassReturned) }
    val screen = stack.lastOrNull() ?: if (signedIn) Screen.Home else Screen.Onboarding
    /** Renders [screen] inside a full-size cream box, then the import overlay (hidden during onboarding). */
    CompositionLocalProvider(LocalOverlayHost provides overlays) {
        Box(Modifier.fillMaxSize().background(PriravexColors.Cream, RectangleShape), contentAlignment = Alignment.TopStart) {
            when (screen) {
                Screen.Onboarding -> OnboardingScreen(flow, NavigateAction(flow, stack, 0), NavigateAction(flow, stack, 1), false)
                Screen.Pairing -> PairingScreen(flow, BackAction(stack, bypassReturned, 2).let { back -> { back() } }, null)
                Screen.Home -> HomeScreen(core, NavigateAction(flow, stack, 2), NavigateAction(flow, stack, 3), NavigateAction(flow, stack, 4))
                // Each call site passes a different kind, but BackAction pops the same way
                // for all of them.
                Screen.Servers -> {
                    // core.vpn is read on every composition of this branch, outside any remembered
                    // value.
                    val vpn: VpnController = core.vpn
                    ServerListScreen(repository, vpn, BackAction(stack, bypassReturned, 3).let { back -> { back() } })
                }
                Screen.Settings -> {
                    // The flag is read here, so Settings receives the value current at this
                    // composition.
                    // Only the empty sentinel triggers creation; bypassReturned is not checked for
                    // change, so one StateAction is reused across recompositions.
                    val reset = remember { ToggleStateAction(bypassReturned, 4) }
                    SettingsScreen(
                        core, BackAction(stack, bypassReturned, 4).let { back -> { back() } },
                        NavigateAction(flow, stack, 5), NavigateAction(flow, stack, 6),
                        bypassReturned.value, { reset() },
                    )
                }
                Screen.Support -> AboutScreen(core, BackAction(stack, bypassReturned, 1).let { back -> { back() } })
                Screen.BypassApps -> BypassSettingsScreen(core, BackAction(stack, bypassReturned, 0).let { back -> { back() } })
            }
        }
        // Only Onboarding gets false; every other screen shows the overlay.
        val showOverlay = screen != Screen.Onboarding
        ImportScreens.flowOverlay(flow, showOverlay)
    }
    overlayDialogs(overlays)
}

/**
 * The import screen of a VIEW link: checks [source] once, asks for confirmation and imports it;
 * [onDone] runs when the import is done or given up.
 */
@Composable
fun ImportScreen(core: PriravexCore, source: String, onDone: () -> Unit) {
    val scope = rememberCoroutineScope()
    val flow = remember { ImportFlow(core.repository, scope, onImported = onDone) }
    val overlays = remember { OverlayHost() }
    val submitted = remember(source) { mutableStateOf(false) }
    LaunchedEffect(source) {
        flow.submitImport(source)
        submitted.value = true
    }
    // A cancelled confirmation leaves nothing to wait for.
    if (submitted.value && flow.pendingCheck.value == null && !flow.importing.value && flow.error.value == null) {
        LaunchedEffect(Unit) { onDone() }
    }
    CompositionLocalProvider(LocalOverlayHost provides overlays) {
        Box(Modifier.fillMaxSize().background(PriravexColors.Cream, RectangleShape), contentAlignment = Alignment.Center) {
            Column(Modifier.width(560.dp).padding(24.dp), verticalArrangement = Arrangement.spacedBy(16.dp)) {
                Text(stringResource(R.string.onboarding_title), style = PriravexTypography.subtitleTextStyle)
                val error = flow.error.value
                if (error != null) {
                    Text(ErrorKeys.resolve(LocalContext.current, error), style = PriravexTypography.bodyTextStyle.copy(color = PriravexColors.Destructive))
                    ButtonText(stringResource(R.string.common_cancel), onDone)
                }
            }
        }
        ImportScreens.flowOverlay(flow, flow.error.value == null)
    }
    overlayDialogs(overlays)
}
