package app.vpn.ui

import android.os.SystemClock

// Function reference to SystemClock.elapsedRealtime().
internal object ElapsedRealtimeRef : Function0<Long> {
    /**
     * Counts from boot and keeps counting in sleep, unaffected by wall-clock changes.
     */
    override fun invoke() = SystemClock.elapsedRealtime()
}
