package app.vpn.ui

import android.os.SystemClock
import androidx.compose.runtime.MutableLongState
import kotlinx.coroutines.delay

// Writes SystemClock.elapsedRealtime() into the state once per second.
internal suspend fun tickerJob(stateHolder: MutableLongState) {
    // Runs until the calling coroutine is cancelled; delay is where cancellation lands.
    while (true) {
        val now = SystemClock.elapsedRealtime()
        stateHolder.longValue = now
        delay(1000L)
    }
}
