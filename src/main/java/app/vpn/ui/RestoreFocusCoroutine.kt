/*
 * A suspend block that can be used as a coroutine launch body: it either copies the remembered
 * requester into a focus state, or one frame later requests focus on the requester held there.
 */
package app.vpn.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.CoroutineScope

/// With [reset], put [focusMemory]'s state into [focusState]; otherwise wait one frame and
/// activate the current state, ignoring any failure.
data class RestoreFocusCoroutine(
    val reset: Boolean,
    val focusMemory: FocusMemory,
    val focusState: MutableState<FocusRequester?>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (reset) {
            // The reset path returns at once, so it never waits a frame and never requests focus.
            focusState.value = focusMemory.lastFocused
            return
        }
        // Waits for one frame, so activation runs after the current frame rather than during it.
        withFrameNanos { }
        // Any exception from activate is swallowed, and the state set earlier stays in place.
        runCatching {
            focusState.value?.requestFocus()
        }
    }
}
