/*
 * Keeps the update download in a foreground service with a progress notification. Each start
 * command first moves the service to the foreground using buildNotification(null). If that fails
 * or Updater.controller is null, the service removes its notification and stops itself. Otherwise
 * it launches one UpdateCollector collection in its main-thread scope and passes the service
 * itself to the collector, and onDestroy cancels that scope and with it the download.
 */
package com.priravex.vpn.updater

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.IBinder
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.app.ServiceCompat
import com.priravex.vpn.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import app.updater.UpdateCollector
import app.updater.Updater

/** Foreground service that keeps the process alive during the update download and shows its progress. */
class UpdateDownloadService : Service() {

    /**
     * SupervisorJob keeps one failing child from cancelling the scope; Main.immediate runs on the
     * main thread.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    private var downloadJob: Job? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Any exception from the foreground start is caught and turns into foregrounded = false.
        val foregrounded = try {
            val notification = buildNotification(null)
            // The data-sync foreground type is passed only from Android Q on; older versions get
            // 0.
            val type = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC
            } else {
                0
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                ServiceCompat.startForeground(
                    this,
                    49374,
                    notification,
                    type,
                )
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ServiceCompat.startForeground(this, 49374, notification, type)
            } else {
                // Before Q the platform overload without a service type is used.
                startForeground(49374, notification)
            }
            true
        } catch (e: Exception) {
            Log.w("PriravexUpdater", "startForeground: ${e.javaClass.simpleName}")
            false
        }

        val controller = Updater.controller
        if (!foregrounded || controller == null) {
            // Removing the notification is attempted and any error is ignored before the service
            // stops.
            runCatching { stopForeground(STOP_FOREGROUND_REMOVE) }
            stopSelf()
            // With START_NOT_STICKY, the system does not restart a killed service without a new
            // start command.
            return START_NOT_STICKY
        }

        // A repeated start command reuses the running job instead of launching a second
        // collection.
        if (downloadJob == null) {
            downloadJob = scope.launch { UpdateCollector(controller, this@UpdateDownloadService).collect(this) }
        }
        return START_NOT_STICKY
    }

    /** Progress notification; the bar stays indeterminate until a percentage is known. */
    fun buildNotification(percent: Int?): Notification {
        val manager = getSystemService(NotificationManager::class.java)
        // The channel is created only if it does not exist yet, at low importance.
        if (manager?.getNotificationChannel("priravex-updates") == null) {
            manager?.createNotificationChannel(
                NotificationChannel(
                    "priravex-updates",
                    getString(R.string.updater_channel_name),
                    NotificationManager.IMPORTANCE_LOW,
                ),
            )
        }
        // Example: percent null gives progress 0 with an indeterminate bar, and percent 42 shows
        // 42 of 100.
        return NotificationCompat.Builder(this, "priravex-updates")
            .setSmallIcon(android.R.drawable.stat_sys_download)
            .setContentTitle(getString(R.string.updater_channel_name))
            .setContentText(getString(R.string.updater_notification_progress, percent ?: 0))
            .setProgress(100, percent ?: 0, percent == null)
            .setOngoing(true)
            .setOnlyAlertOnce(true)
            .setSilent(true)
            .build()
    }

    /**
     * The service cannot be bound and works only through start commands.
     */
    override fun onBind(intent: Intent?): IBinder? = null

    override fun onDestroy() {
        // Cancelling the scope also cancels downloadJob.
        scope.cancel()
        super.onDestroy()
    }
}
