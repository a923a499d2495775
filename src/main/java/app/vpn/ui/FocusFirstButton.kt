/*
 * Sets the pairing screen's first focus once composition has settled. The connection state and the
 * enabled flag, read at that moment, choose between the primary button and the back button.
 */
package app.vpn.ui

import androidx.compose.runtime.State
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.focus.FocusRequester
import app.vpn.ui.pairing.ConnectionProblemState
import pairing.ConnectionState
import app.vpn.ui.pairing.ErrorState
import pairing.WaitingState

// Waits two frames, then moves focus to the primary or the back button
// depending on the pairing state. A failed focus request is ignored.
internal suspend fun focusFirstButton(
    isReady: Boolean,
    primary: FocusRequester,
    back: FocusRequester,
    stateFlow: State<ConnectionState>,
    enabledFlow: State<Boolean>
) {
    // A true isReady returns before the frame waits, so no focus is requested.
    if (isReady) return
    // Two frames let the buttons compose and attach their requesters; an earlier requestFocus
    // throws, and runCatching drops it.
    withFrameNanos { }
    withFrameNanos { }
    runCatching {
        // Both values are read after the two frames, so the choice uses the state at that moment,
        // not the state when the call started.
        val state = stateFlow.value
        val enabled = enabledFlow.value
        // In waiting, problem or error states the primary button gets focus only when enabled;
        // every other state always focuses it.
        val ok = when (state) {
            is WaitingState, is ConnectionProblemState, is ErrorState -> enabled
            else -> true
        }
        // E.g. WaitingState during an import (enabled false) gives Back; PairedState gives Primary
        // whatever the flag says.
        when (if (ok) FocusTarget.Primary else FocusTarget.Back) {
            FocusTarget.Primary -> primary.requestFocus()
            FocusTarget.Back -> back.requestFocus()
        }
    }
}
