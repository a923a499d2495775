/*
 * Shows the updater's state in two places, a dismissible prompt card and a settings status card.
 * Both are built from resolveUpdateUi, which turns the updater's state flow, or a preview value,
 * plus stored check timestamps into one UpdateUi description. Taps on either card go through
 * handleAction, which starts a check or download in the updater's own scope, opens
 * install-permission settings, or relaunches the pending install confirmation. On API 33 and up,
 * each tap first asks for notification permission when it is missing, without waiting for the
 * answer. Both cards keep a local flag for the settings hint, which handleAction's callback sets.
 */
package app.vpn.ui

import android.Manifest
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.util.Log
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import app.vpn.R
import com.priravex.vpn.core.ui.theme.PriravexColors
import app.updater.ActionKind
import app.updater.Available
import app.updater.CheckingState
import app.updater.DisabledState
import app.updater.Downloading
import app.updater.FailedState as Failed
import app.updater.Flavor
import app.updater.IdleState
import app.updater.Installing
import app.updater.NeedsPermission
import app.updater.UpToDateChecked
import app.updater.UpdateFailure
import app.updater.UpdateState
import app.updater.UpdateUi
import app.updater.Updater
import app.updater.download
import java.util.Locale
import kotlinx.coroutines.launch

// Provided by previews; when null the live updater state is used.
internal val LocalUpdateState = staticCompositionLocalOf<Pair<UpdateState, UpdateUi>?> { null }

/**
 * Draws nothing unless resolveUpdateUi yields a UI with showCard set. By its mapping, that means
 * an undismissed Available, Downloading, NeedsPermission, Installing, or Failed with a release.
 * The compact form puts the panel and the Later button side by side and shows only the title and
 * action label. The full form stacks them and adds the status text and, once it is set, the
 * settings hint.
 */
@Composable
fun UpdatePrompt(modifier: Modifier = Modifier, compact: Boolean = false) {
    // Draws nothing when there is neither a preview value nor an Updater instance.
    val uiState = resolveUpdateUi() ?: return
    val ui = uiState.second
    if (!ui.showCard) return
    val ctx = LocalContext.current
    val focusManager = LocalFocusManager.current
    // Set through handleAction's callback when the install-permission request did not reach the
    // app's own settings screen. Nothing here resets it, so it lasts as long as this composition
    // keeps the remembered value.
    val showHint = remember { mutableStateOf(false) }
    val requestPermission = rememberPermissionRequest()
    // Asks for notification permission first on API 33+, only when it isn't already granted, then
    // runs the action. If there is no action, a tap does nothing.
    val onPrimary: () -> Unit = {
        ui.action?.let { kind ->
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) requestPermission(Manifest.permission.POST_NOTIFICATIONS)
            // requestPermission only launches the dialog, so handleAction runs at once and the
            // action never waits on, or depends on, the user's answer.
            handleAction(kind, ctx) { showHint.value = true }
        }
    }
    // "Later" remembers the offer's version, so the card hides until a newer one comes.
    val onLater: () -> Unit = { Updater.controller?.dismiss(); focusManager.clearFocus() }
    // Read once per composition. It is null when the state has no action, and then the coloured
    // label line is left out of the panel.
    val primaryLabel = ui.action?.let { "\u25B6 " + stringResource(actionLabelRes(it)) }
    val dismissible = ui.dismissible

    if (compact) {
        Row(
            modifier = modifier,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // weight with fill = false caps the panel at the space left beside the Later button,
            // while letting it stay as narrow as its content.
            PromptPanel(
                onClick = { onPrimary() },
                modifier = Modifier.weight(1f, fill = false),
                accentColor = PriravexColors.Yellow,
                emphasized = true,
            ) {
                Text(stringResource(ui.titleRes))
                if (primaryLabel != null) {
                    Text(primaryLabel, color = PriravexColors.Yellow)
                }
            }
            // Later appears only for dismissible states: Available, NeedsPermission, and Failed
            // with a release, each only when not forced.
            if (dismissible) {
                Spacer(Modifier.width(14.dp))
                ConfirmButton(stringResource(R.string.upd_btn_later), onClick = onLater, fontSize = 18, padding = 10.dp)
            }
        }
    } else {
        // The full form's second line is the status text, so a Downloading state with 1500 of 3000
        // read shows its body string formatted with 50.
        Column(modifier.fillMaxWidth()) {
            PromptPanel(
                onClick = { onPrimary() },
                modifier = Modifier.fillMaxWidth(),
                accentColor = PriravexColors.Yellow,
                emphasized = true,
            ) {
                Text(stringResource(ui.titleRes))
                Text(statusText(ui))
                if (primaryLabel != null) {
                    Text(primaryLabel, color = PriravexColors.Yellow)
                }
                if (showHint.value) {
                    Text(stringResource(R.string.upd_notif_tv_hint))
                }
            }
            if (dismissible) {
                Spacer(Modifier.height(10.dp))
                ConfirmButton(
                    stringResource(R.string.upd_btn_later), onClick = onLater,
                    modifier = Modifier.fillMaxWidth(), fontSize = 17, padding = 6.dp,
                )
            }
            // This 14 dp gap below the card is added whether or not Later is shown.
            Spacer(Modifier.height(14.dp))
        }
    }
}

/**
 * Unlike UpdatePrompt it ignores showCard, so it draws for every state resolveUpdateUi maps,
 * including Disabled, Idle and Checking. Only a null result leaves it empty.
 */
@Composable
fun UpdateStatusCard() {
    val uiState = resolveUpdateUi() ?: return
    val state = uiState.first
    val ui = uiState.second
    val ctx = LocalContext.current
    // This is the same kind of hint flag as the prompt's but its own instance, so a tap here shows
    // the hint only in this card.
    val showHint = remember { mutableStateOf(false) }
    val requestPermission = rememberPermissionRequest()

    Text(
        stringResource(R.string.upd_status_title).uppercase(Locale.ROOT),
        style = StatusTitleStyle,
    )
    Spacer(Modifier.height(10.dp))
    // For Available the version is passed from the state's release, not from ui.bodyArg.
    var text = if (state is Available) {
        stringResource(ui.bodyRes, state.release.versionName)
    } else {
        statusText(ui)
    }
    Text(text, style = StatusBodyStyle)
    if (showHint.value) {
        Text(stringResource(R.string.upd_notif_tv_hint), style = StatusBodyStyle)
    }
    val action = ui.action
    // The button row shows for every mapped state except Disabled. Idle, UpToDateChecked,
    // Available, NeedsPermission and Failed have an action, and Checking, Downloading and
    // Installing are busy.
    if (action != null || ui.busy) {
        Spacer(Modifier.height(14.dp))
        Row(horizontalArrangement = Arrangement.spacedBy(24.dp)) {
            // While busy without an action the button shows the status text.
            if (action != null) text = stringResource(actionLabelRes(action))
            // When busy with no action, the button shows the status text and onClick does nothing.
            ConfirmButton(
                text,
                onClick = {
                    action?.let { kind ->
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) requestPermission(Manifest.permission.POST_NOTIFICATIONS)
                        handleAction(kind, ctx) { showHint.value = true }
                    }
                },
                variant = if (action != null && action != ActionKind.Check) ButtonVariant.Primary else ButtonVariant.Secondary,
                shape = RectangleShape,
                fontSize = 19,
                padding = 14.dp,
            )
        }
    }
}

/**
 * Fills the resource's placeholder when bodyArg is set, such as Downloading's percent or
 * Available's version name, and reads the resource plain otherwise.
 */
@Composable
private fun statusText(ui: UpdateUi): String {
    val res = ui.bodyRes
    val arg = ui.bodyArg
    return if (arg != null) stringResource(res, arg) else stringResource(res)
}

/** The label of [ui]'s action, or its status text when it has none, as UpdateStatusCard shows them. */
@Composable
internal fun actionLabel(ui: UpdateUi): String =
    ui.action?.let { stringResource(actionLabelRes(it)) } ?: statusText(ui)

/**
 * This `when` must cover every ActionKind. A new kind needs a label here and a branch in
 * handleAction.
 */
private fun actionLabelRes(kind: ActionKind): Int = when (kind) {
    // Retry and Check get separate labels, though handleAction runs the same forced check for
    // both.
    ActionKind.Check -> R.string.upd_btn_check
    ActionKind.Install -> R.string.upd_btn_install
    ActionKind.Retry -> R.string.upd_btn_retry
    ActionKind.AllowInstalls -> R.string.upd_btn_open_settings
    ActionKind.OpenInstaller -> R.string.upd_btn_continue
}

/**
 * Runs on the caller's thread. Check, Retry and Install only launch work in Updater.scope and
 * return at once, while AllowInstalls and OpenInstaller start activities straight from ctx.
 * onInstallPermission is called only on the AllowInstalls path.
 */
private fun handleAction(kind: ActionKind, ctx: Context, onInstallPermission: () -> Unit) {
    when (kind) {
        // Runs in Updater.scope, not a composition scope. Does nothing when there is no Updater
        // instance.
        ActionKind.Check, ActionKind.Retry -> Updater.controller?.let { updater -> Updater.scope.launch { updater.checkForUpdate(force = true) } }
        // Like Check, Install does nothing without an Updater instance, and the tap returns
        // without waiting for the download.
        ActionKind.Install -> Updater.controller?.let { updater -> Updater.scope.launch { updater.download() } }
        ActionKind.AllowInstalls -> {
            // The app-specific screen first, then the general fallbacks.
            val intents = listOf(
                Intent("android.settings.MANAGE_UNKNOWN_APP_SOURCES", Uri.parse("package:" + ctx.packageName)),
                Intent("android.settings.SECURITY_SETTINGS"),
                Intent("android.settings.SETTINGS"),
            )
            // Decides below whether the toast and the inline hint are shown.
            var result = InstallResult.None
            // Intents are tried in list order, and the first that starts wins. A missing screen or
            // a SecurityException moves on to the next one. If none start, result stays None.
            for ((index, intent) in intents.withIndex()) {
                try {
                    // FLAG_ACTIVITY_NEW_TASK lets the start work from a Context that is not an
                    // Activity. addFlags changes the listed intent itself and returns it.
                    ctx.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                    // Only the app-specific screen (index 0) counts as App. The general settings
                    // screens count as Fallback.
                    result = if (index == 0) InstallResult.App else InstallResult.Fallback
                    break
                } catch (e: ActivityNotFoundException) {
                    // try the next screen
                } catch (e: SecurityException) {
                    // try the next screen
                }
            }
            // Fallback and None both land here. The user is left on a general screen or on none,
            // so a toast hint is shown.
            if (result != InstallResult.App) {
                // The log line carries None or Fallback, since App never reaches this branch.
                Log.i("PriravexUpdater", "install permission: no app screen ($result)")
                // A missing or unknown flavor id falls back to the mobile hint.
                val flavor = ctx.getSharedPreferences("priravex_updater", Context.MODE_PRIVATE)
                    .getString("flavor", null)
                    ?.let { name -> Flavor.entries.firstOrNull { it.id == name } }
                // For example, a stored id matching Flavor.TV picks the TV hint, and any other
                // flavor, or none, gives the mobile one.
                val resId = if (flavor == Flavor.TV) R.string.upd_notif_tv_hint else R.string.upd_notif_mobile_hint
                // Any exception thrown while showing the toast is swallowed, so the action still
                // finishes.
                runCatching { Toast.makeText(ctx, resId, Toast.LENGTH_LONG).show() }
            }
            // Lets the caller show the inline hint in the same App-or-not case as the toast.
            if (result != InstallResult.App) onInstallPermission()
        }
        ActionKind.OpenInstaller -> {
            // Without an Updater instance the tap does nothing at all, not even the fallback
            // install.
            val updater = Updater.controller ?: return
            // Acts only while the state is Installing. A stale tap from another state does
            // nothing.
            if (updater.stateView.value !is Installing) return
            // lastIntent is shared state on Updater. It is copied into a new Intent before the
            // flag is added, so the stored one keeps its own flags.
            val confirmIntent = Updater.lastIntent
            if (confirmIntent != null) {
                try {
                    ctx.startActivity(Intent(confirmIntent).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                    // Returning here keeps installDownloaded from also being launched after a
                    // successful start.
                    return
                } catch (e: Exception) {
                    // Only the exception's class name is logged, not its message.
                    android.util.Log.w("PriravexUpdater", "confirm intent: ${e.javaClass.simpleName}")
                    // A confirm intent that failed to start is dropped, so later taps go straight
                    // to installDownloaded.
                    Updater.lastIntent = null
                }
            }
            // Runs when there is no pending intent or it failed to start. In that case the updater
            // is asked to use its fallback launch.
            Updater.scope.launch { (updater.stateView.value as? Installing)?.let { updater.installDownloaded(it.release, it.forced) } }
        }
    }
}

/** Which settings screen the install permission request reached. */
private enum class InstallResult { None, App, Fallback }

/**
 * Gives taps a callback that shows the system permission dialog only for a permission not yet
 * granted, so once it is granted, later taps skip the dialog.
 */
@Composable
private fun rememberPermissionRequest(): (String) -> Unit {
    val ctx = LocalContext.current
    // The grant result is ignored. Each tap checks the permission again before launching.
    val launcher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { }
    // Keyed on ctx and launcher, so the returned lambda stays the same across recompositions.
    return remember(ctx, launcher) {
        { permission: String ->
            if (ContextCompat.checkSelfPermission(ctx, permission) != PackageManager.PERMISSION_GRANTED) {
                launcher.launch(permission)
            }
        }
    }
}

/**
 * Returns the state with its UI, or null when there is no preview and no Updater instance, or when
 * the state is not one of the mapped kinds. Both cards treat null as nothing to draw.
 */
@Composable
internal fun resolveUpdateUi(): Pair<UpdateState, UpdateUi>? {
    // A preview value takes precedence and needs no Updater instance.
    val preview = LocalUpdateState.current
    return if (preview != null) preview
    else {
        val ctx = LocalContext.current
        val updater = Updater.controller ?: return null
        // Only the updater state is observed. The prefs below are re-read on each recomposition,
        // but changing them alone does not trigger one.
        val state by updater.stateView.collectAsState()
        val prefs = ctx.getSharedPreferences("priravex_updater", Context.MODE_PRIVATE)
        // A missing key reads as 0, so a fresh install counts as never checked.
        val neverChecked = prefs.getLong("lastCheckAtMs", 0L) == 0L
        // True only when an attempt was recorded and is newer than the last successful check. For
        // example, attempt at 5000 and check at 3000 is true, while attempt at 3000 and check at
        // 5000 is false.
        val attemptedAfterCheck: Boolean = prefs.getLong("lastAttemptAtMs", 0L) != 0L &&
                prefs.getLong("lastAttemptAtMs", 0L) > prefs.getLong("lastCheckAtMs", 0L)

        // Maps each state to what the card shows. The download percent clamps read to 0..total
        // first: read 1500 of 3000 gives 50, read 4000 of 3000 gives 100, and total 0 gives 0.
        val ui = when (val current = state) {
            // Disabled hides the prompt and has no action and no busy flag, so the status card
            // shows its text with no button.
            DisabledState -> UpdateUi(
                showCard = false, titleRes = R.string.upd_status_title,
                bodyRes = R.string.upd_state_disabled, bodyArg = null,
                action = null, dismissible = false, busy = false,
            )
            // Idle's body comes only from the stored times. Attempt 0 and check 3000 gives up to
            // date, and both 0 gives never checked.
            IdleState -> UpdateUi(
                showCard = false, titleRes = R.string.upd_status_title,
                bodyRes = when {
                    // Checked before neverChecked. A newer attempt with no recorded check shows
                    // the network failure, not "never checked".
                    attemptedAfterCheck -> R.string.upd_state_failed_network
                    neverChecked -> R.string.upd_state_never_checked
                    else -> R.string.upd_state_up_to_date
                },
                bodyArg = null,
                action = ActionKind.Check, dismissible = false, busy = false,
            )
            // With no action while busy, a tap on the status card does nothing, so no second check
            // starts from here during one.
            CheckingState -> UpdateUi(
                showCard = false, titleRes = R.string.upd_status_title,
                bodyRes = R.string.upd_state_checking, bodyArg = null,
                action = null, dismissible = false,
                busy = true,
            )
            is UpToDateChecked -> UpdateUi(
                showCard = false, titleRes = R.string.upd_status_title,
                bodyRes = R.string.upd_state_up_to_date, bodyArg = null,
                action = ActionKind.Check, dismissible = false,
                busy = false,
            )
            is Available -> UpdateUi(
                showCard = current.dismissed.not(),
                titleRes = if (current.forced) R.string.upd_card_forced_title else R.string.upd_card_title,
                bodyRes = if (current.forced) R.string.upd_card_forced_body else R.string.upd_card_body,
                bodyArg = current.release.versionName,
                action = ActionKind.Install, dismissible = current.forced.not(),
                busy = false,
            )
            is Downloading -> UpdateUi(
                showCard = true,
                titleRes = if (current.forced) R.string.upd_card_forced_title else R.string.upd_card_title,
                bodyRes = R.string.upd_state_downloading,
                bodyArg = if (current.total > 0) (current.read.coerceIn(0L, current.total) * 100 / current.total).toInt() else 0,
                action = null, dismissible = false,
                busy = true,
            )
            is NeedsPermission -> UpdateUi(
                showCard = true,
                titleRes = if (current.forced) R.string.upd_card_forced_title else R.string.upd_card_title,
                bodyRes = R.string.upd_state_needs_permission, bodyArg = null,
                action = ActionKind.AllowInstalls, dismissible = current.forced.not(),
                busy = false,
            )
            is Installing -> UpdateUi(
                showCard = true,
                titleRes = if (current.forced) R.string.upd_card_forced_title else R.string.upd_card_title,
                bodyRes = R.string.upd_state_installing_hint, bodyArg = null,
                action = ActionKind.OpenInstaller, dismissible = false,
                busy = true,
            )
            is Failed -> UpdateUi(
                showCard = current.release != null,
                titleRes = if (current.release != null) {
                    // Without a release the card is hidden, the title is the generic status title,
                    // and the action is Check instead of Retry.
                    if (current.forced) R.string.upd_card_forced_title else R.string.upd_card_title
                } else {
                    R.string.upd_status_title
                },
                bodyRes = when (current.reason.failure) {
                    // This `when` is used as a value, so every UpdateFailure needs a string here.
                    UpdateFailure.Network -> R.string.upd_state_failed_network
                    // Invalid, TooBig, Storage and Aborted each have their own failed text, while
                    // Busy uses a state string.
                    UpdateFailure.Invalid -> R.string.upd_state_failed_invalid
                    UpdateFailure.TooBig -> R.string.upd_state_failed_too_big
                    UpdateFailure.Storage -> R.string.upd_state_failed_storage
                    UpdateFailure.Busy -> R.string.upd_state_busy
                    UpdateFailure.Aborted -> R.string.upd_state_failed_aborted
                },
                bodyArg = null,
                action = if (current.release != null) ActionKind.Retry else ActionKind.Check,
                dismissible = current.release != null && current.forced.not(),
                busy = false,
            )
            // UpdateState is open to the Java states: any other one draws nothing.
            else -> return null
        }
        // The raw state goes out with the UI so callers can read state-specific fields such as the
        // release version.
        Pair(state, ui)
    }
}
