/*
 * Shows a modal card above the screen. A translucent dark backdrop fills the whole area, back
 * presses go to onDismiss, and directional focus cannot leave the overlay. invoke places an
 * OnboardingCard in the Box and renders OnboardingContent in mode 0, with label as the title and
 * content below it. selected moves the card from the centre to the top.
 */
package app.vpn.ui

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.focusGroup
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.unit.dp

// One dialog of overlayDialogs: a dimmed full-screen overlay that keeps focus inside and hosts a titled card.
class ActionCardContent(
    val onDismiss: () -> Unit,
    val selected: Boolean,
    val modifier: Modifier,
    val label: String,
    val content: @Composable () -> Unit
) {
    @OptIn(ExperimentalComposeUiApi::class)
    @Composable
    operator fun invoke() {
        // Always enabled, so back presses are consumed here and routed to onDismiss rather than
        // reaching earlier handlers.
        BackHandler(true) { onDismiss() }
        // Padding comes after background, so the backdrop covers the padded margins too. The exit
        // rule of Cancel, set on the focus group, stops D-pad moves from leaving the dialog.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color(0xB31A1A1A), RectangleShape)
                .padding(
                    horizontal = OnboardingDimens.overlayHorizontalPadding,
                    vertical = OnboardingDimens.overlayVerticalPadding
                )
                .focusProperties { exit = { FocusRequester.Cancel } }
                .focusGroup(),
            contentAlignment = if (selected) Alignment.TopCenter else Alignment.Center
        ) {
            // The caller's modifier is kept, with a 560dp width appended to it.
            OnboardingCard(modifier.width(560.dp), 28.dp) {
                // Mode 0 casts primary to String and secondary to a composable, so label and
                // content fit those casts; the trailing () renders the body at once.
                OnboardingContent(0, label, content)()
            }
        }
    }
}
