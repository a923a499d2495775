/*
 * Builds the entry screen shown without a subscription as two weighted columns: the left one takes
 * a link, the right one offers pairing and help. The typed text and a local error live in
 * remembered state. The paste and continue actions share these holders with the import flow. The
 * flow's importing, error and pendingCheck states drive the read-only input, the continue label,
 * the error line and the confirmation dialog. Confirming goes through ImportScreens.confirmImport,
 * and cancelling only clears pendingCheck.
 */
package app.vpn.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Info
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.vpn.R
import com.priravex.vpn.core.ui.model.ErrorKeys
import com.priravex.vpn.core.ui.theme.PriravexColors

/**
 * First screen without a subscription: a link is typed or pasted and submitted to [flow], which
 * asks for confirmation; the right column offers pairing with a phone ([onPair]) and help
 * ([onHelp]). [busy] keeps the input read-only.
 */
@Composable
fun OnboardingScreen(flow: ImportFlow, onHelp: () -> Unit, onPair: () -> Unit, busy: Boolean) {
    // Captured once, for the paste action's clipboard access and for turning error keys into text.
    val context = LocalContext.current
    // remember, not rememberSaveable, so the typed link survives recomposition but not recreation
    // of the activity.
    val text = remember { mutableStateOf("") }
    // The clipboard's own error is display text; the flow's error is a message key.
    val localError = remember { mutableStateOf<String?>(null) }
    // Handed to the pairing card; no code here requests focus on it.
    val pairFocus = remember { FocusRequester() }
    // Read during composition, so a change of importing recomposes the screen and updates both
    // readOnly and the continue label.
    val importing = flow.importing.value
    Row(
        Modifier.fillMaxSize().padding(horizontal = Dimens.screenPaddingHorizontal, vertical = Dimens.screenPaddingVertical),
        horizontalArrangement = Arrangement.spacedBy(44.dp),
    ) {
        // Weights 1.15 and 0.85 give the columns about 57.5% and 42.5% of the width left after the
        // 44 dp gap.
        Column(Modifier.weight(1.15f), verticalArrangement = Arrangement.spacedBy(16.dp)) {
            Text(stringResource(R.string.onboarding_title), style = PriravexTypography.titleTextStyle)
            Text(stringResource(R.string.onboarding_subtitle), style = PriravexTypography.captionTextStyle.copy(color = PriravexColors.Muted))
            cardContainer(Modifier.fillMaxWidth(), 18.dp) {
                // Key events pass through KeyEventHandler, with the focus manager and keyboard
                // controller, before the field handles them.
                BasicTextField(
                    value = text.value,
                    onValueChange = { text.value = it },
                    modifier = Modifier.fillMaxWidth().testTag("onb_input")
                        .onPreviewKeyEvent(KeyEventHandler(LocalFocusManager.current, LocalSoftwareKeyboardController.current)),
                    readOnly = busy || importing,
                    singleLine = true,
                    textStyle = PriravexTypography.bodyTextStyle,
                    decorationBox = HintTextContent(text),
                )
            }
            Row(horizontalArrangement = Arrangement.spacedBy(20.dp)) {
                // remember(flow) keeps one action per flow; it holds the state objects, not their
                // values, so each click sees the current text and error.
                ButtonText(
                    stringResource(R.string.onboarding_paste),
                    remember(flow) { PasteClipboardAction(context, flow, localError, text) },
                    Modifier.weight(1f).testTag("onb_paste"),
                )
                // Only the label switches while importing; the action stays the same remembered
                // instance.
                ButtonText(
                    stringResource(if (importing) R.string.onboarding_importing else R.string.onboarding_continue),
                    remember(flow) { ImportSubmitAction(flow, localError, text) },
                    Modifier.weight(1f).testTag("onb_continue"),
                    kind = ButtonKind.Primary,
                )
            }
            // The local error takes precedence; the flow's error key is turned into text only when
            // there is no local one.
            val error = localError.value ?: flow.error.value?.let { ErrorKeys.resolve(context, it) }
            // With neither error set, the error line takes no space at all.
            if (error != null) {
                Text(error, Modifier.testTag("onb_error"), style = PriravexTypography.captionTextStyle.copy(color = PriravexColors.Destructive))
            }
        }
        Column(Modifier.weight(0.85f), verticalArrangement = Arrangement.spacedBy(26.dp), horizontalAlignment = Alignment.CenterHorizontally) {
            // OnboardingContent(1, …) returns a composable, which the trailing () draws at once
            // inside the card.
            cardContainer(Modifier.fillMaxWidth(), 24.dp) { OnboardingContent(1, onPair, pairFocus)() }
            // Help sits under the card and takes the column's full width, like the card.
            largeButton(stringResource(R.string.help_button), onHelp, Modifier.fillMaxWidth(), icon = Icons.Filled.Info)
        }
    }
    // The link awaits confirmation here too; the overlay is hidden on this screen.
    val pending = flow.pendingCheck.value
    // The dialog shows whenever the flow holds a pending check, whichever action set it; clearing
    // pendingCheck on cancel removes it at the next recomposition.
    if (pending != null) {
        confirmDialog(
            title = stringResource(R.string.import_confirm_title),
            message = stringResource(R.string.import_confirm_message),
            confirmText = stringResource(R.string.import_confirm_action),
            onConfirm = { ImportScreens.confirmImport(flow) },
            onCancel = { flow.pendingCheck.value = null },
            dismissText = stringResource(R.string.common_cancel),
        )
    }
}
