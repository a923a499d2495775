/*
 * Writes the current epoch milliseconds into shared state, then waits a second; the loop ends only
 * when delay throws on cancellation.
 */
package app.vpn.ui

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

/// Drive a 1 Hz wall-clock tick.
data class ClockTickCoroutine(
    val clock: MutableState<Long>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        while (true) {
            clock.value = System.currentTimeMillis()
            delay(1_000)
        }
    }
}
