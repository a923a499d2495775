/*
 * Runs one Xray session on top of a TUN descriptor. A connect builds the config, opens or reuses a
 * TUN, starts Xray and waits for health checks, then launches a health loop. The mutex serializes
 * connect, reconfigure, stop, shutdown and every retry attempt, while the volatile flags let
 * background loops see a stop without the lock. When Xray goes down, reconnectWithRetries tries
 * again with growing delays. If that fails and the kill switch is on, the TUN stays open and
 * runWatchdogLoop keeps retrying on a stepped schedule or when refreshSignal wakes it.
 */
package app.tunnel

import app.config.buildXrayConfig
import app.health.HealthChecker
import app.tun.TunHandle
import app.vpn.ui.DialerController
import app.xray.XrayClient
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Runs Xray behind a TUN interface.
 *
 * Lifecycle:
 *  1. Build the Xray config for the local port
 *  2. Open (or reuse) a TUN interface
 *  3. Hand the TUN descriptor to Xray, start it and wait for the health check
 *  4. A watchdog monitors Xray health and reconnects with
 *     increasing delays on failure.
 */
class XrayTunnelController(
    private val scope: CoroutineScope,
    private val xrayClient: XrayClient,
    private val tunFactory: DialerController,
    onStatus: (TunnelState) -> Unit,
    private val healthChecker: HealthChecker?,
    private val readKillSwitch: suspend () -> Boolean,
) {
    /** Current TUN handle — held so it stays open for the tunnel lifetime. */
    private var tunHandle: TunHandle? = null

    /**
     * Sanitized bypass list the current TUN was built with, or null when no TUN is held; startXray
     * compares against it to decide whether a new TUN is needed.
     */
    private var appliedBypass: List<String>? = null

    /**
     * Settings from the latest connect; startXray reads its bypass list and isKillSwitchOn falls
     * back to its killSwitch flag.
     */
    private var config: ServerConfig? = null

    /** Raw Xray config text. */
    private var configText: String? = null

    /** Currently active watchdog or retry job — cancelled before a new session. */
    private var scopeJob: Job? = null

    /** Set by [shutdown] and [stop] to signal the watchdog loops to exit. */
    @Volatile private var stopRequested = false

    /** `true` once [shutdown] or [stop] has run; [start] clears it. */
    @Volatile private var stopped = false

    /** `true` while the TUN stays open after a failure and the blocked retry loop runs. */
    @Volatile var blocked = false
        /**
         * Each write is also published to VpnFlows.killSwitchBlocking so observers see the
         * blocking state.
         */
        private set(value) { field = value; VpnFlows.killSwitchBlocking.value = value }

    /**
     * Last state passed to onStateChanged; reconfigure proceeds only when it is Connected, and the
     * blocked retry loop only while it is TunnelFailure.
     */
    @Volatile private var state: TunnelState = Disconnected

    private val currentTimeMs: () -> Long = { System.currentTimeMillis() }

    /**
     * Conflated, so several refreshSignal calls before the loop receives collapse into one pending
     * wake-up, and trySend never suspends.
     */
    private val commands: Channel<Unit> = Channel(Channel.CONFLATED)

    /** Wakes the blocked retry loop now. */
    fun refreshSignal() { commands.trySend(Unit) }
    /**
     * Mutex is not reentrant, so code already holding it calls connectInternal directly rather
     * than start.
     */
    private val mutex: Mutex = Mutex()

    /**
     * Every state change is recorded and passed to onStatus.
     */
    private val onStateChanged: (TunnelState) -> Unit = { newState ->
        state = newState
        onStatus(newState)
    }

    suspend fun start(
        configText: String,
        serverConfig: ServerConfig,
        keepTun: Boolean,
        restart: Boolean,
    ) = mutex.withLock {
        connectInternal(configText, serverConfig, keepTun, restart)
    }

    suspend fun connectInternal(
        configText: String,
        serverConfig: ServerConfig,
        keepTun: Boolean,
        restart: Boolean,
    ) {
        // Clearing both flags lets a stopped or shut-down controller be started again; resetting
        // blocked clears the published blocking state.
        stopRequested = false
        stopped = false
        blocked = false
        // Cancels any running health or blocked retry loop before this session replaces it.
        scopeJob?.cancel()
        // The TUN is kept only when the caller asks and one is held; otherwise teardown closes it
        // and Xray alone is not enough.
        val reuseTun = keepTun && tunHandle != null
        if (reuseTun) {
            stopXray()
        } else {
            teardown()
        }
        onStateChanged(Connecting)
        config = serverConfig
        this.configText = configText
        // force is the inverse of reuseTun, so after a teardown startXray always builds a fresh
        // TUN; on reuse a new one is built only on restart or a changed bypass list.
        val failure = runCatching { startXray(!reuseTun, restart) }.exceptionOrNull()
        if (failure == null) {
            onStateChanged(Connected(currentTimeMs()))
            scopeJob = scope.launch { runHealthLoop(this@XrayTunnelController) }
            return
        }
        // Keep the TUN open (blocking traffic) and keep retrying if requested.
        val keepBlocked = isKillSwitchOn() && tunHandle != null
        if (keepBlocked) {
            stopXray()
        } else {
            teardown()
        }
        blocked = keepBlocked
        // Only a TunnelException message becomes the error key; any other failure maps to the
        // generic key.
        val errorKey = (failure as? TunnelException)?.message ?: "error.tunnel.failed"
        onStateChanged(TunnelFailure(errorKey))
        if (keepBlocked) {
            // Drops a stale refresh signal so the new loop waits its first step instead of
            // retrying at once.
            commands.tryReceive()
            scopeJob = scope.launch { runWatchdogLoop(this@XrayTunnelController) }
        }
    }

    suspend fun reconfigure(configText: String, serverConfig: ServerConfig): Boolean =
        mutex.withLock {
            // Applies a new config only to a live Connected session, returning false with no
            // changes otherwise. Because restart is true, startXray builds a new TUN and closes
            // the old one afterwards.
            if (!stopRequested && !stopped && tunHandle != null && state is Connected) {
                connectInternal(configText, serverConfig, keepTun = true, restart = true)
                true
            } else {
                false
            }
        }

    suspend fun startXray(
        force: Boolean,
        restart: Boolean,
    ) {
        val text = configText
            ?: throw TunnelException("error.tunnel.config")
        val xrayConfig =
            try {
                // Only IllegalArgumentException maps to the config key here; other exceptions
                // leave unchanged and connectInternal gives them the generic key.
                buildXrayConfig(port, text)
            } catch (e: IllegalArgumentException) {
                throw TunnelException("error.tunnel.config", e)
            }

        val protocolConfig = config
            ?: throw TunnelException("error.tunnel.config")

        val sanitizedConfig =
            protocolConfig.copy(bypass = PackageNames.filterPackages(protocolConfig.bypass, null))
        val sanitizedBypass = sanitizedConfig.bypass

        val currentHandle = tunHandle
        // A new TUN is needed on force, restart, a missing handle, or a sanitized app list that
        // differs from the one the current TUN was built with.
        val needsNewTun = force ||
                currentHandle == null ||
                restart ||
                appliedBypass != sanitizedBypass

        if (needsNewTun) {
            // Build the replacement TUN before closing the old one.
            val newHandle =
                try {
                    tunFactory.create(sanitizedConfig)
                } catch (e: Exception) {
                    throw TunnelException("error.tunnel.tun_establish", e)
                } ?: throw TunnelException("error.tunnel.tun_establish")
            // In connectInternal force is only passed after teardown cleared the handle, so there
            // is nothing to close; otherwise the old TUN is closed only once its replacement
            // exists.
            if (!force) {
                currentHandle?.let { handle -> runCatching { handle.close() } }
            }
            tunHandle = newHandle
            appliedBypass = sanitizedBypass
        }

        try {
            // Non-null here: either a handle was already held or needsNewTun just assigned one.
            val fd = tunHandle!!.fd
            xrayClient.start(fd)
            xrayClient.setConfig(xrayConfig)
        } catch (e: UnsatisfiedLinkError) {
            throw TunnelException("error.tunnel.xray_start", e)
        } catch (e: Exception) {
            throw TunnelException("error.tunnel.xray_start", e)
        }

        if (!xrayClient.isRunning()) {
            throw TunnelException("error.tunnel.xray_start")
        }

        // Waits for the health check; without a checker this passes immediately.
        if (!runWatchdog()) {
            throw TunnelException("error.tunnel.timeout")
        }
    }

    fun stopXray() {
        // Failures are swallowed so teardown and retries always carry on.
        runCatching { xrayClient.call("stopXray", null) }
    }

    /** Full teardown: stop Xray + close TUN. */
    fun teardown() {
        stopXray()
        tunHandle?.let { handle ->
            runCatching { handle.close() }
        }
        // Cleared even when close threw, so a failed close is never retried.
        tunHandle = null
        appliedBypass = null
    }

    fun hasTunnel(): Boolean = tunHandle != null

    suspend fun isKillSwitchOn(): Boolean {
        val result =
            try {
                readKillSwitch()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                null
            }
        // Cancellation is rethrown so coroutine cancellation still works; any other failure falls
        // back to the config flag, false when no config is set.
        return result ?: (config?.killSwitch == true)
    }

    suspend fun stop(silent: Boolean) {
        // A repeat stop is a no-op and emits no states.
        if (stopped) return
        stopRequested = true
        // Cancelling before taking the lock interrupts a loop that holds the mutex, such as
        // reconnectWithRetries inside delay, so the lock becomes free.
        scopeJob?.cancel()
        mutex.withLock {
            if (!silent) {
                onStateChanged(Disconnecting)
            }
            teardown()
            blocked = false
            stopped = true
            if (!silent) {
                onStateChanged(Disconnected)
            }
        }
    }

    /**
     * Unlike stop, runs even when already stopped and always reports Disconnected.
     */
    suspend fun shutdown() {
        stopRequested = true
        scopeJob?.cancel()
        mutex.withLock {
            teardown()
            blocked = false
            stopped = true
            onStateChanged(Disconnected)
        }
    }

    /**
     * With delays of 1, 2 and 4 s this makes up to three restarts, at least 7 s in total; the
     * first healthy start launches a new health loop.
     */
    suspend fun reconnectWithRetries() {
        mutex.withLock {
            // Returning inside withLock still releases the lock.
            if (stopRequested) return
            onStateChanged(Connecting)
            for (delayMs in retryDelays) {
                stopXray()
                delay(delayMs)
                if (stopRequested) return
                if (runCatching { startXray(force = false, restart = false) }.isSuccess) {
                    onStateChanged(Connected(currentTimeMs()))
                    scopeJob = scope.launch { runHealthLoop(this@XrayTunnelController) }
                    return
                }
            }
            // All retries failed.
            stopXray()
            // Kill switch on keeps any open TUN and enters the blocked loop; off closes it.
            val keepBlocked = isKillSwitchOn()
            if (!keepBlocked) {
                tunHandle?.let { handle ->
                    runCatching { handle.close() }
                }
                tunHandle = null
                appliedBypass = null
            }
            // If the kill switch is on but no TUN is held, blocked stays false and no retry loop
            // starts.
            blocked = keepBlocked && tunHandle != null
            onStateChanged(TunnelFailure("error.tunnel.stopped"))
            if (keepBlocked && tunHandle != null) {
                commands.tryReceive()
                scopeJob = scope.launch { runWatchdogLoop(this@XrayTunnelController) }
            }
        }
    }

    /** Returns `true` once the health check passes, or right away without a checker. */
    suspend fun runWatchdog(): Boolean {
        val checker = healthChecker ?: return true
        // With 3 attempts 700 ms apart this waits at most about 1.4 s plus check time, with no
        // delay after the last failure.
        for (attempt in 0 until healthCheckAttempts) {
            if (checker.check()) return true
            if (attempt < healthCheckAttempts - 1) {
                delay(healthCheckIntervalMs)
            }
        }
        return false
    }

    companion object {
        /**
         * Schedule for the blocked retry loop; from the fifth wait on it stays at 30 s.
         */
        val BLOCKED_RETRY_DELAYS_MS = listOf(5_000L, 10_000L, 20_000L, 30_000L)

        @JvmStatic
        suspend fun runHealthLoop(controller: XrayTunnelController) {
            // Every initialDelayMs (2 s) it checks isRunning, and every 15th pass runs a health
            // check, roughly every 30 s. Two consecutive failed checks count as down, and a
            // passing check resets the strikes.
            var attempts = 0
            var strikes = 0
            if (!controller.scope.isActive || controller.stopRequested) return
            delay(controller.initialDelayMs)
            while (!controller.stopRequested) {
                var xrayOk = runCatching { controller.xrayClient.isRunning() }.getOrDefault(false)
                val checker = controller.healthChecker
                // Run the health check every healthCheckEvery passes.
                if (xrayOk && checker != null) {
                    attempts++
                    if (attempts >= controller.healthCheckEvery) {
                        attempts = 0
                        if (checker.check()) {
                            strikes = 0
                        } else {
                            strikes++
                            if (strikes >= controller.maxStrikes) {
                                xrayOk = false
                            }
                        }
                    }
                }
                if (!xrayOk) {
                    // reconnectWithRetries launches its own health loop on success, so this loop
                    // ends here.
                    controller.reconnectWithRetries()
                    break
                }
                if (!controller.scope.isActive || controller.stopRequested) break
                delay(controller.initialDelayMs)
            }
        }

        @JvmStatic
        suspend fun runWatchdogLoop(controller: XrayTunnelController) {
            var attempt = 0
            while (controller.scope.isActive && !controller.stopRequested) {
                val steps = controller.retryStepsMs
                // Attempts 0 to 3 wait 5, 10, 20 and 30 s; later attempts reuse the last step, and
                // 30 s applies only to an empty list.
                val delayMs = steps.getOrNull(attempt) ?: steps.lastOrNull() ?: 30_000L
                attempt++
                // Wait for the step delay or an earlier retry signal.
                withTimeoutOrNull(delayMs) { controller.commands.receive() }
                if (controller.stopRequested) return
                val reconnected = controller.mutex.withLock {
                    // Rechecked under the lock: a stop, a teardown or a successful connect during
                    // the wait ends the loop.
                    if (controller.stopRequested ||
                        controller.tunHandle == null ||
                        controller.state !is TunnelFailure
                    ) {
                        // Non-local return leaves runWatchdogLoop and releases the lock.
                        return
                    }
                    val result = runCatching { controller.startXray(force = false, restart = false) }
                    if (result.isSuccess && !controller.stopRequested) {
                        controller.blocked = false
                        controller.onStateChanged(Connected(controller.currentTimeMs()))
                        controller.scopeJob = controller.scope.launch { runHealthLoop(controller) }
                        true
                    } else {
                        // Only Xray stops after a failed attempt; the TUN stays open so traffic
                        // stays blocked.
                        controller.stopXray()
                        false
                    }
                }
                if (reconnected) return
            }
        }
    }

    private val retryDelays = listOf(1_000L, 2_000L, 4_000L)
    private val initialDelayMs = 2_000L
    private val healthCheckAttempts = 3
    private val healthCheckIntervalMs = 700L
    private val healthCheckEvery = 15
    private val maxStrikes = 2
    /**
     * Local port passed to buildXrayConfig.
     */
    private val port = 8500

    private val retryStepsMs = BLOCKED_RETRY_DELAYS_MS

}
