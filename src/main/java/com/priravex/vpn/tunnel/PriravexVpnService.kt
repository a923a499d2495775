/*
 * Runs the VPN as a foreground service. Start intents and always-on starts put it in the
 * foreground with a connecting notification and launch the start job; stop intents and revocation
 * launch the shutdown job on the same main-thread scope. startTunnel loads the stored connect meta
 * and restarts notice collection, then either reconfigures a running session in place or starts
 * the Xray tunnel controller, which is created once and kept. showNotice maps each tunnel state to
 * a notification, or stops the service on a failure when nothing can block traffic.
 */
package com.priravex.vpn.tunnel

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Intent
import android.net.ConnectivityManager
import android.net.VpnService
import android.os.Build
import androidx.core.app.NotificationCompat
import app.health.HealthChecker
import app.tun.TunFactory
import app.tunnel.Connected
import app.tunnel.Connecting
import app.tunnel.NetworkDnsTracker
import app.tunnel.ServerConfig
import app.tunnel.TunnelException
import app.tunnel.TunnelFailure
import app.tunnel.TunnelNotice
import app.tunnel.TunnelState
import app.tunnel.VpnCapabilityCheck
import app.tunnel.VpnFlows
import app.tunnel.XrayTunnelController
import app.tunnel.reconfigureRunning
import app.tunnel.dnsChangedCallback
import app.tunnel.protectCallback
import app.tunnel.stopTunnelWithTimeout
import app.tunnel.collectNotices
import app.tunnel.statusCallback
import app.tunnel.tunnelShutdownJob
import app.tunnel.tunnelStartJob
import app.vpn.state.MetaKey
import app.vpn.state.RepositoryProvider
import app.vpn.ui.DialerController
import app.xray.XrayClient
import com.priravex.vpn.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

/**
 * The VPN service: takes the START and STOP intents of AndroidServiceLauncher and the system's always-on
 * start, owns the TUN and the Xray core through [tunnel], and keeps the status notification in line with
 * the tunnel's state.
 */
class PriravexVpnService : VpnService() {
    /**
     * SupervisorJob keeps one failed job from cancelling the others; Main.immediate runs launched
     * work at once when already on the main thread.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

    @JvmField var tunnel: XrayTunnelController? = null

    /** The connect meta of the current session. */
    @JvmField var config: ServerConfig? = null

    /**
     * Set by newTunnel, so it refers to the client inside the current controller.
     */
    var xrayHandle: XrayClient? = null

    /** Set on a reconfigure of a session that was not active yet. */
    var started = false

    /** True once a session has been started by this service. */
    var active = false

    private var notices: Job? = null
    private var dnsTracker: NetworkDnsTracker? = null

    override fun onCreate() {
        super.onCreate()
        // Registered on create and unregistered in onDestroy, so DNS changes are tracked for the
        // service's whole life, not only while a session runs.
        dnsTracker = NetworkDnsTracker(
            getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager,
            dnsChangedCallback(),
            VpnCapabilityCheck(this, 0),
        ).also { it.register() }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        when (intent?.action) {
            ACTION_START, SERVICE_INTERFACE -> {
                // Started with startForegroundService: go to the foreground at once.
                startForeground(NOTIFICATION_ID, defaultNotification())
                scope.launch { tunnelStartJob(this@PriravexVpnService) }
            }
            ACTION_STOP -> scope.launch { tunnelShutdownJob(this@PriravexVpnService) }
        }
        // The system does not recreate the service after its process is killed; a null or unknown
        // action falls through the when and does nothing.
        return START_NOT_STICKY
    }

    override fun onRevoke() {
        // Another VPN took over, or the user revoked this one.
        scope.launch { tunnelShutdownJob(this@PriravexVpnService) }
    }

    override fun onDestroy() {
        // runBlocking holds the main thread until stopTunnelWithTimeout returns, so the tunnel is
        // down before the tracker is unregistered and the scope cancelled.
        tunnel?.let { runBlocking { stopTunnelWithTimeout(it) } }
        dnsTracker?.unregister()
        scope.cancel()
        super.onDestroy()
    }

    /** The connect meta that RealVpnController stored for this session. */
    suspend fun prepareConfig(): ServerConfig? =
        ServerConfig.parseConfig(RepositoryProvider.get(applicationContext).get(MetaKey.ConnectMeta))

    /** Starts the stored session, or applies it to the live tunnel in place. */
    suspend fun startTunnel() {
        // A null from prepareConfig aborts the start with the tunnel config error key.
        val config = prepareConfig() ?: throw TunnelException("error.tunnel.config")
        this.config = config
        // Set before the reconfigure check, so the lockdown view is refreshed on every start,
        // in-place ones included.
        VpnFlows.lockdownEnabled.value = VpnCapabilityCheck(this, 4).invoke() as Boolean
        // Cancelling the old collector first leaves exactly one collector, tied to the newest
        // config.
        notices?.cancel()
        notices = scope.launch { collectNotices(this@PriravexVpnService, config) }
        // When the live session takes the new config, the Xray config is not loaded and the tunnel
        // is not restarted; active and the DNS push are left as they were.
        if (reconfigureRunning(this, config)) return
        val configText = RepositoryProvider.get(applicationContext).get(MetaKey.XrayConfig)
            ?: throw TunnelException("error.tunnel.config")
        // Created on the first start and reused on later ones, which also keeps xrayHandle
        // pointing at the same client.
        val tunnel = tunnel ?: newTunnel().also { tunnel = it }
        tunnel.start(configText, config, keepTun = true, restart = false)
        active = true
        // Pushes the current network DNS address to the callback right after start, rather than
        // waiting for the next network change.
        dnsTracker?.let { dnsChangedCallback()(it.getDnsAddress()) }
    }

    private fun newTunnel(): XrayTunnelController {
        // Taken once per controller; the XrayClient's DialerController lambda forwards each core
        // socket descriptor to it.
        val protect = protectCallback()
        val xray = XrayClient { fd -> protect(fd) }
        xrayHandle = xray
        return XrayTunnelController(
            scope,
            xray,
            tunFactory(this),
            statusCallback(),
            HealthChecker(),
            // Whether the kill switch is on now, so a failure keeps the TUN open.
            readKillSwitch = { prepareConfig()?.killSwitch ?: throw TunnelException("error.tunnel.config") },
        )
    }

    fun updateStatus(state: TunnelState) = VpnFlows.publish(state)

    /** The notification for [state]: stops the service on a failure that doesn't block. */
    internal fun showNotice(state: TunnelState, config: ServerConfig) {
        val controller = tunnel
        // Blocking needs a live TUN, and the controller holding it blocked or the kill switch on.
        val canBlock = controller != null && controller.hasTunnel() && (controller.blocked || config.killSwitch)
        // For example, a TunnelFailure with a live TUN and the kill switch on gives BLOCKED, while
        // the same failure with no controller gives SHUTDOWN.
        val notice = when (state) {
            is Connected -> TunnelNotice.CONNECTED
            Connecting -> TunnelNotice.CONNECTING
            is TunnelFailure -> if (canBlock) TunnelNotice.BLOCKED else TunnelNotice.SHUTDOWN
            else -> TunnelNotice.UNCHANGED
        }
        when (notice) {
            TunnelNotice.CONNECTED -> showNotification(
                notificationBuilder().setContentText(
                    if (config.name.isBlank()) getString(R.string.tunnel_notif_connected_unnamed) else getString(R.string.tunnel_notif_connected_to, config.name),
                ).build(),
            )
            TunnelNotice.CONNECTING -> showNotification(defaultNotification())
            TunnelNotice.BLOCKED -> showNotification(notificationBuilder().setContentText(getString(R.string.tunnel_notif_blocked)).build())
            TunnelNotice.SHUTDOWN -> {
                // Removes the notification and leaves the foreground before stopSelf ends the
                // service.
                stopForeground(STOP_FOREGROUND_REMOVE)
                stopSelf()
            }
            TunnelNotice.UNCHANGED -> Unit
        }
    }

    fun notificationBuilder(): NotificationCompat.Builder {
        // Channels exist only from Android O; re-creating an existing channel with the same id
        // only updates its name.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            (getSystemService(NOTIFICATION_SERVICE) as NotificationManager).createNotificationChannel(
                NotificationChannel(CHANNEL_ID, getString(R.string.notif_channel_name), NotificationManager.IMPORTANCE_LOW),
            )
        }
        // Ongoing, so the user cannot swipe the notification away while the service runs.
        return NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_launcher_foreground)
            .setContentTitle(getString(R.string.app_name))
            .setOngoing(true)
    }

    fun defaultNotification(): Notification =
        notificationBuilder().setContentText(getString(R.string.status_connecting)).build()

    fun showNotification(notification: Notification) {
        (getSystemService(NOTIFICATION_SERVICE) as NotificationManager).notify(NOTIFICATION_ID, notification)
    }

    companion object {
        const val ACTION_START = "com.priravex.vpn.tunnel.START"
        const val ACTION_STOP = "com.priravex.vpn.tunnel.STOP"
        private const val CHANNEL_ID = "priravex-vpn"
        /**
         * One fixed id, so startForeground and every later notify replace the same notification.
         */
        private const val NOTIFICATION_ID = 1

        /** Opens the TUN; tests swap it, as VpnService.Builder.establish() gives no TUN off a device. */
        @JvmStatic var tunFactory: (PriravexVpnService) -> DialerController = ::TunFactory
    }
}
