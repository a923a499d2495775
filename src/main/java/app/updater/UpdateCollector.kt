/*
 * Drives the download service's notification from the checker's state stream. Each Downloading
 * state becomes a percentage. The percentage is shown only when it changes, and after the first
 * shown value not more often than the throttle interval, except for 100. Any other state removes
 * the foreground notification and stops the service.
 */
package app.updater

import android.app.NotificationManager
import android.app.Service
import android.os.SystemClock
import com.priravex.vpn.updater.UpdateDownloadService
import kotlinx.coroutines.CoroutineScope

/** Следит за состоянием [UpdateChecker]: двигает уведомление [UpdateDownloadService] и останавливает сервис, когда загрузка кончилась. */
class UpdateCollector(
    private val checker: UpdateChecker,
    private val updateService: UpdateDownloadService,
) {
    suspend fun collect(scope: CoroutineScope) {
        // This suspends while stateView keeps emitting, and each call starts with a fresh
        // ProgressThrottle.
        val throttle = ProgressThrottle()
        checker.stateView.collect { update ->
            var percent = 0
            if (update is Downloading) {
                val downloaded = update.read
                val total = update.total
                if (total > 0L) {
                    // Read is clamped to total before scaling, so a read of 2,500,000 out of a
                    // total of 10,000,000 gives 25. A total of zero or less leaves the percentage
                    // at 0.
                    percent = (downloaded.coerceIn(0L, total) * 100 / total).toInt()
                }
                val nowMs = SystemClock.elapsedRealtime()
                if (percent != throttle.lastPercent) {
                    // Skip updates that arrive within the interval, except the final one.
                    if (throttle.lastPercent >= 0 && percent != 100) {
                        val diff = nowMs - throttle.lastNotifiedMs
                        if (diff in 0L..<throttle.intervalMs) {
                            // A skipped value does not update lastPercent, so the next emission
                            // tries it again.
                            return@collect
                        }
                    }
                    throttle.lastPercent = percent
                    throttle.lastNotifiedMs = nowMs
                    val nm = updateService.getSystemService(NotificationManager::class.java)
                    if (nm != null) {
                        try {
                            // Every call uses the same id, so each notify replaces the previous
                            // progress notification. Failures are ignored.
                            nm.notify(
                                49374,
                                updateService.buildNotification(percent),
                            )
                        } catch (e: Throwable) {
                        }
                    }
                }
            } else {
                try {
                    updateService.stopForeground(Service.STOP_FOREGROUND_REMOVE)
                } catch (e: Throwable) {
                }
                // This runs for every non-Downloading emission, including any such state the flow
                // delivers before a download starts.
                updateService.stopSelf()
            }
        }
    }
}
