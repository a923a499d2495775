package app.vpn.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.focus.FocusRequester as SubState
import app.vpn.ui.FocusMemory as UsingAuthReloadStatus
import kotlinx.coroutines.CoroutineScope

/// With [reset], put [status]'s state into [statusState]; otherwise wait one frame and
/// activate the current state, ignoring any failure.
data class ResetStatusCoroutine(
    val reset: Boolean,
    val status: UsingAuthReloadStatus,
    val statusState: MutableState<SubState?>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (reset) {
            statusState.value = status.lastFocused
            return
        }
        // Waits for one frame, so activation runs after the current frame rather than during it.
        withFrameNanos { }
        // Any exception from activate is swallowed, and the state set earlier stays in place.
        runCatching {
            statusState.value?.requestFocus()
        }
    }
}
