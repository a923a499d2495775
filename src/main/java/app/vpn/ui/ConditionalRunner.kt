/*
 * Requests focus, one frame after being invoked, on onTrue when condition is true and on onFalse
 * otherwise.
 */
package app.vpn.ui

import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.CoroutineScope

internal class ConditionalRunner(
    val condition: Boolean,
    val onTrue: FocusRequester,
    val onFalse: FocusRequester
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Wait one frame so the target is attached before requesting focus.
        withFrameNanos { }
        val focusRequester = if (condition) onTrue else onFalse
        // A failing requestFocus is caught and dropped, so its error does not propagate.
        runCatching {
            focusRequester.requestFocus()
        }
    }
}
