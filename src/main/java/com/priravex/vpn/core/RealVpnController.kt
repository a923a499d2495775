package com.priravex.vpn.core

import android.content.Context
import android.content.Intent
import app.tunnel.Connected
import app.tunnel.Connecting
import app.tunnel.Disconnected
import app.tunnel.Disconnecting
import app.tunnel.ServerConfig
import app.tunnel.TunnelFailure
import app.tunnel.TunnelState as TunnelStatus
import app.tunnel.VpnFlows
import app.config.ConfigException
import app.config.ProxyConfigBuilder
import app.config.RoutingRules
import app.config.Server
import app.config.SubscriptionStatus
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withTimeoutOrNull
import app.vpn.state.MetaKey
import app.vpn.state.Repository
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicBoolean

/**
 * VpnController implementation. Maps the tunnel status and the kill-switch blocked
 * flag to a [TunnelState] and keeps the stored connect meta and config in sync.
 */
class RealVpnController(
    private val repository: RealRepository,
    private val store: Repository,
    private val launcher: ServiceLauncher,
    private val routingRules: () -> RoutingRules,
    private val scope: CoroutineScope,
    private val status: StateFlow<TunnelStatus> = VpnFlows.status,
    private val publish: (TunnelStatus) -> Unit = VpnFlows::publish,
    private val refreshTimeoutMs: Long = 8_000,
    private val startTimeoutMs: Long = 30_000,
    private val stopTimeoutMs: Long = 8_000,
    private val ownPackage: String? = null,
    private val killSwitchBlocking: StateFlow<Boolean> = VpnFlows.killSwitchBlocking,
    private val blockedCheckIntervalMs: Long = 5 * 60_000L,
) : VpnController {

    /** User-facing failure: a localization key plus whether it came from an ended
     *  subscription (vs. the tunnel/config layer). */
    data class Failure(val key: String, val ended: Boolean = false)

    private val _state = MutableStateFlow<TunnelState>(TunnelState.Disconnected)
    override val state: StateFlow<TunnelState> = _state

    /** Server id currently targeted by connect() (set before launching the service). */
    @Volatile
    private var connectedServerId: String = ""
    private val settingsChangedWhileConnecting = AtomicBoolean(false)
    private val metaLock = Mutex()
    private var connectJob: Job? = null
    private var watchdog: Job? = null
    /** While the kill-switch holds the tunnel blocked, periodically re-checks the
     *  subscription so an ended subscription surfaces as its real reason rather than
     *  the generic "tunnel blocked". */
    private var blockedCheck: Job? = null

    /** A failure this controller published itself (failed connect / ended subscription).
     *  The state mapping leaves it untouched so the actionable message isn't flipped to "blocked". */
    @Volatile private var ownFailure: TunnelFailure? = null

    init {
        scope.launch {
            // Restores the server id after a restart so a tunnel already up maps to the right
            // server.
            ServerConfig.parseConfig(store.get(MetaKey.ConnectMeta))?.let {
                connectedServerId = it.id
            }
        }

        scope.launch {
            var previousStatus: TunnelStatus? = null
            status.combine(killSwitchBlocking) { currentStatus, blocking ->
                currentStatus to blocking
            }.collect { (currentStatus, blocking) ->
                _state.value = map(currentStatus, blocking)
                // Identity, not equality: state is re-mapped on every blocked-flag change, but
                // transition handling runs only when a new status object arrives, so a fresh
                // TunnelFailure with the same key still counts.
                if (currentStatus === previousStatus) return@collect
                previousStatus = currentStatus
                when (currentStatus) {
                    is Connected -> {
                        // getAndSet so a change deferred during Connecting triggers exactly one
                        // reconnect.
                        if (settingsChangedWhileConnecting.getAndSet(false)) {
                            connect()
                        }
                    }
                    // Connecting keeps a pending change; any other status drops it.
                    Connecting -> Unit
                    else -> settingsChangedWhileConnecting.set(false)
                }
            }
        }

        // While blocked, watch for a subscription that's gone inactive/empty and surface it
        // as the end reason. Runs only while the tunnel is blocked.
        scope.launch {
            killSwitchBlocking.collect { blocked ->
                blockedCheck?.cancel()
                // killSwitchBlocking is a StateFlow, so each true here follows a false; the
                // previous loop is cancelled first.
                blockedCheck = if (blocked) scope.launch {
                    checkWhileBlocked()
                    // While the tunnel stays blocked, keep re-checking so the reason surfaces late too.
                    while (true) {
                        delay(blockedCheckIntervalMs)
                        checkWhileBlocked()
                    }
                } else null
            }
        }

        scope.launch {
            combine(
                repository.settings,
                repository.selectedServerId,
                status.map { isRunning(it) },
            ) { settings, selectedServerId, running -> Triple(settings, selectedServerId, running) }
                .distinctUntilChanged()
                .collect {
                    syncStoredStart()
                }
        }
    }

    private fun buildConfig(server: Server, settings: AppSettings): String? = try {
        ProxyConfigBuilder.buildConfig(
            server,
            settings.routingMode,
            settings.advanced,
            routingRules(),
            settings.directSites,
        ).config
    } catch (_: ConfigException) {
        // Callers treat null as a config error, or in the sync path keep the existing config.
        null
    }

    /** While the kill-switch holds the tunnel blocked, fetch the subscription: if it has
     *  ended (expired/inactive/no server), tear the blocked tunnel down and surface it as
     *  the end reason instead of the generic "tunnel blocked". Skipped while a
     *  user-initiated connect is in flight, so it can't cancel an in-progress connection. */
    private suspend fun checkWhileBlocked() {
        // Don't race a user-initiated connect that's in flight (it refreshes the
        // subscription itself and may be about to succeed).
        if (connectJob?.isActive == true) return
        // Only relevant with the kill switch on.
        if (!repository.settings.value.killSwitch) return
        // A refresh that times out ends this round; the loop tries again after
        // blockedCheckIntervalMs.
        val state = withTimeoutOrNull(refreshTimeoutMs) { repository.refresh() } ?: return
        endedFailure(state) ?: return
        // Re-checked after the refresh suspension: the tunnel may have been unblocked or recovered
        // meanwhile.
        if (!(killSwitchBlocking.value && status.value is TunnelFailure)) return
        if (connectJob?.isActive == true) return // re-check after the refresh suspension
        val tunnelFailure = TunnelFailure("error.tunnel.subscription_ended")
        // Recorded before publish so map() sees this exact instance and shows its key instead of
        // "error.tunnel.blocked".
        ownFailure = tunnelFailure
        publish(tunnelFailure)
        launcher.stop()
    }

    /** If [state] shows a subscription that has ended (expired / inactive / no server),
     *  the failure a connect/blocked-check should surface; null to proceed.
     *  Only a loaded state with a subscription is considered. */
    private fun endedFailure(state: SubscriptionState?): Failure? {
        val loaded = state as? SubscriptionState.Loaded ?: return null
        val sub = loaded.subscription ?: return null
        return when {
            // Expired is checked first so its own message wins over the generic inactive one.
            sub.status == SubscriptionStatus.expired ->
                Failure(sub.message ?: "error.expired", ended = true)
            sub.status != SubscriptionStatus.active ->
                Failure(sub.message ?: "error.no_servers", ended = true)
            repository.effectiveServer() == null ->
                Failure("error.no_server", ended = true)
            else -> null
        }
    }

    private suspend fun prepareAndLaunch(): Failure? {
        // Wait for the subscription state to settle before reading servers / auth.
        repository.awaitLoaded()
        // No subscription link saved yet.
        val link = repository.subscriptionUrl()
        // ended = false: with the kill switch on, a blocking service is left running.
        if (link.isNullOrEmpty()) return Failure("error.no_servers", ended = false)

        val refreshed = withTimeoutOrNull(refreshTimeoutMs) { repository.refresh() }

        // Subscription-layer failures (expired/inactive) win over a resolved server —
        // they must block connecting even if the last-cached list still has one.
        endedFailure(refreshed)?.let { return it }
        val loaded = refreshed as? SubscriptionState.Loaded
        // Without a reachable subscription, connecting is still possible from servers
        // already in the library (e.g. loaded from the local cache); only fail when
        // there are none.
        if (loaded?.subscription == null &&
            repository.servers.value.isEmpty()
        ) {
            // An Error state's own key is preferred when one is present.
            return Failure((refreshed as? SubscriptionState.Error)?.messageKey ?: "error.no_servers", ended = false)
        }

        // No usable server is treated as an ended subscription, so a blocked tunnel is torn down.
        val server = repository.effectiveServer()
            ?: return Failure("error.no_server", ended = true)
        // Cleared just before the settings snapshot; only applySettings() calls after this point
        // trigger the reconnect once Connected arrives.
        settingsChangedWhileConnecting.set(false)
        val settings = repository.settings.value
        val cfg = buildConfig(server, settings)
            ?: return Failure("error.tunnel.config", ended = false)

        // Set before launching so map() reports this id when Connected arrives.
        connectedServerId = server.id

        // Shared with syncStoredStart(), so meta and config are never written interleaved.
        metaLock.withLock {
            val bypass = BypassApps.effective(repository.settings.value, ownPackage)
            val serverConfig = ServerConfig(
                id = server.id,
                name = server.name,
                killSwitch = settings.killSwitch,
                bypass = bypass,
            )
            store.put(MetaKey.ConnectMeta, serverConfig.encode())
            store.put(MetaKey.XrayConfig, cfg)
        }

        // Settings changed while the config was being written: bring the stored start up to date.
        if (repository.settings.value != settings) syncStoredStart()

        return try {
            launcher.start()
            null
        } catch (_: Exception) {
            Failure("error.tunnel.failed", ended = false)
        }
    }

    /** Keeps the stored connect meta (and, when the tunnel isn't running, the config)
     *  in line with the current settings and selected server. */
    private suspend fun syncStoredStart() {
        metaLock.withLock {
            // No stored meta means nothing has started yet; return releases the lock.
            val parsed = ServerConfig.parseConfig(store.get(MetaKey.ConnectMeta)) ?: return
            val link = repository.subscriptionUrl()
            if (link.isNullOrEmpty()) {
                return
            }
            val settings = repository.settings.value
            // While the tunnel is up or coming up, the config is not rebuilt; the stored id and
            // name are kept and only kill switch and bypass follow the settings.
            val server = if (isRunning(status.value)) null else repository.effectiveServer()
            val rebuiltConfig = server?.let { buildConfig(it, settings) }
            val updatedMeta = if (server != null && rebuiltConfig != null) {
                ServerConfig(
                    id = server.id,
                    name = server.name,
                    killSwitch = settings.killSwitch,
                    bypass = BypassApps.effective(settings, ownPackage),
                )
            } else {
                parsed.copy(
                    killSwitch = settings.killSwitch,
                    bypass = BypassApps.effective(settings, ownPackage),
                )
            }
            repository.whileSubscribed {
                // Meta may have been cleared while waiting; nothing is written then.
                if (store.get(MetaKey.ConnectMeta) == null) return@whileSubscribed
                if (rebuiltConfig != null && store.get(MetaKey.XrayConfig) != rebuiltConfig) {
                    store.put(MetaKey.XrayConfig, rebuiltConfig)
                }
                // Written only when changed, comparing the decoded value.
                if (updatedMeta != parsed) {
                    store.put(MetaKey.ConnectMeta, updatedMeta.encode())
                }
            }
        }
    }

    /**
     * Re-applies the current settings: reconnects a connected (or kill-switch-blocked)
     * tunnel, and defers the reconnect while a connection is in progress.
     */
    override fun applySettings() {
        when (status.value) {
            is Connected -> connect()
            Connecting -> settingsChangedWhileConnecting.set(true)
            is TunnelFailure -> if (killSwitchBlocking.value) connect()
            else -> Unit
        }
    }

    override fun connect() {
        val current = status.value
        // A connect already in flight is not restarted; Connecting without an active job, e.g.
        // after a restart, does proceed.
        if (current is Connecting && connectJob?.isActive == true) return
        // Captured before publish(Connecting) overwrites the status; a failed reconnect of a
        // running tunnel must stop the service.
        val serviceRunning = current is Connected

        connectJob?.cancel()
        watchdog?.cancel()
        publish(Connecting)

        connectJob = scope.launch {
            val failure = try {
                prepareAndLaunch()
            } catch (e: CancellationException) {
                throw e
            } catch (_: Exception) {
                Failure("error.network_failure", ended = false)
            }
            if (failure != null) {
                val killSwitch = repository.settings.value.killSwitch
                // Kill switch off and blocked: stop. Kill switch on and ended: stop. Kill switch
                // on, not ended: the service stays up and keeps the tunnel blocked.
                val stopBlocked = killSwitchBlocking.value && (!killSwitch || failure.ended)
                val reason = if (failure.ended && killSwitch) "error.tunnel.subscription_ended" else failure.key
                val tunnelFailure = TunnelFailure(reason)
                // Set before publish for the same reason: map() keeps this reason even while
                // blocked.
                ownFailure = tunnelFailure
                publish(tunnelFailure)
                if (serviceRunning || stopBlocked) launcher.stop()
                return@launch
            }
            // Fail the connect if the tunnel is still coming up after startTimeoutMs.
            watchdog = scope.launch {
                delay(startTimeoutMs)
                // The tunnel has connected or failed since; nothing to do.
                if (status.value != Connecting) return@launch

                // With the kill switch on, the service is left running.
                val meta = ServerConfig.parseConfig(store.get(MetaKey.ConnectMeta))
                // Missing meta is treated as kill switch off.
                if (meta == null || !meta.killSwitch) launcher.stop()
                // Not stored in ownFailure, so while the kill switch blocks, map() shows
                // "error.tunnel.blocked" instead of the timeout.
                publish(TunnelFailure("error.tunnel.timeout"))
            }
        }
    }

    override fun disconnect() {
        connectJob?.cancel()
        watchdog?.cancel()
        // Already down: publish directly. Otherwise Disconnecting, falling back to Disconnected
        // after stopTimeoutMs if the service never reports it.
        when (status.value) {
            is Disconnected, is TunnelFailure -> {
                launcher.stop()
                publish(Disconnected)
            }
            else -> {
                publish(Disconnecting)
                launcher.stop()
                // Stored in watchdog so a following connect() or disconnect() cancels it.
                watchdog = scope.launch {
                    delay(stopTimeoutMs)
                    if (status.value == Disconnecting) {
                        publish(Disconnected)
                    }
                }
            }
        }
    }

    /** Tunnel is coming up or already up. */
    private fun isRunning(tunnelStatus: TunnelStatus): Boolean =
        tunnelStatus is Connected || tunnelStatus == Connecting

    /** Maps tunnel status + the kill-switch blocked flag to a [TunnelState]. */
    private fun map(tunnelStatus: TunnelStatus, blocked: Boolean): TunnelState = when (tunnelStatus) {
        Disconnected -> TunnelState.Disconnected
        Connecting -> TunnelState.Connecting
        is Connected -> TunnelState.Connected(
            connectedServerId,
            tunnelStatus.sinceEpochMs,
        )
        Disconnecting -> TunnelState.Disconnecting
        is TunnelFailure -> TunnelState.Failed(
            if (blocked && tunnelStatus !== ownFailure) "error.tunnel.blocked" else tunnelStatus.reasonKey
        )
    }

    override fun permissionIntent(context: Context): Intent? = launcher.permissionIntent(context)

    private companion object {
        @Deprecated("See TunnelSelfTest.PLACEHOLDER_SOCKS_PORT.")
        const val PLACEHOLDER_SOCKS_PORT = 10808

        @Deprecated("See TunnelSelfTest.PLACEHOLDER_STATS_PORT.")
        const val PLACEHOLDER_STATS_PORT = 10809
    }
}
