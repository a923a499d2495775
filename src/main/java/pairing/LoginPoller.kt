/*
 * Runs a pairing flow: connect asks the server for a code, and awaitApproval polls that code until
 * it is approved, declined or expires, publishing each step through state. Each run is tagged with
 * the generation value taken at launch. setState ignores writes from older runs, so restart can
 * cancel and replace pollJob without stale updates. connect retries code creation with backoff and
 * caps expirations and failures. awaitApproval backs off on failed polls and holds polling while
 * the app is in the background. A request abandoned mid-poll is cancelled on the server through
 * cleanupScope, so that call can outlive the cancelled poll job.
 */
package pairing

import android.os.SystemClock
import app.vpn.ui.pairing.PairingController
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import kotlin.coroutines.coroutineContext
import kotlin.math.max
import kotlin.math.min

class LoginPoller(
    internal val service: PairingApi,
    val scope: CoroutineScope,
    val predicate: (String) -> Boolean,
    val onResult: (String) -> Unit,
    private val cleanupScope: CoroutineScope,
    private val foreground: StateFlow<Boolean>,
) : PairingController {
    val clock: () -> Long = { SystemClock.elapsedRealtime() }

    /**
     * The link that a code's QR code opens on the phone.
     */
    val botUrl: (String) -> String = { code -> "https://t.me/example_pairing_bot?start=tv-$code" }
    private val maxExpirations = 3
    private val maxFailures = 6
    private val _state = MutableStateFlow<ConnectionState>(ConnectingState)
    val state: StateFlow<ConnectionState> = _state.asStateFlow()
    @JvmField
    var pollJob: Job? = null
    @JvmField
    var generation = 0
    @Volatile
    private var activeRequest: PairingCode? = null
    @Volatile
    @JvmField
    var retrying = false

    fun cancelRequest(requestId: String) {
        cleanupScope.launch {
            service.cancel(requestId)
        }
    }

    suspend fun awaitApproval(generation: Int, request: PairingCode, deadlineMs: Long?): PollOutcome {
        // Without a saved deadline the expiry is ttl seconds from now, e.g. a ttl of 300 gives
        // clock() + 300000.
        var expiresAtMs = deadlineMs ?: (clock() + request.ttl * 1000)
        val baseIntervalMs = request.every * 1000
        var waiting = WaitingState(request.code, request.botUrl, expiresAtMs, false)
        // Only the current run records its request, so snapshot never pairs an older run's code
        // with the current state.
        if (generation == this.generation) {
            activeRequest = request
        }
        setState(generation, waiting)
        var cancelOnExit = true
        var failures = 0
        var intervalMs = baseIntervalMs
        try {
            while (true) {
                // The sleep never runs past the expiry, so the check below fires on time even when
                // the interval is longer than the time left.
                delay(min(intervalMs, expiresAtMs - clock()))
                if (clock() >= expiresAtMs) return PollOutcome.Expired
                if (!foreground.value) {
                    // In the background, wait for the app to return until shortly before the code expires.
                    val waitMs = expiresAtMs - 10_000L - clock()
                    if (waitMs > 0L) {
                        // The result is ignored: if the app is still in the background once the
                        // wait ends, polling goes ahead anyway during the final 10 seconds.
                        withTimeoutOrNull(waitMs) { foreground.first { it } }
                    }
                    if (clock() >= expiresAtMs) return PollOutcome.Expired
                }
                when (val result = service.pollPairing(request.pollToken)) {
                    is Pending -> {
                        val expiresInSec = result.expiresInSec
                        if (expiresInSec != null) {
                            val now = clock()
                            // The server's value can only shorten the local expiry. The local
                            // remainder is rounded up to whole seconds, e.g. 12.3 s left counts as
                            // 13, so a server value of 10 moves expiry to now + 10000 while 13
                            // leaves it unchanged.
                            if (expiresInSec < (expiresAtMs - now + 999) / 1000) {
                                expiresAtMs = expiresInSec * 1000 + now
                            }
                        }
                        waiting = waiting.copy(expiresAtMs = expiresAtMs, connectionProblem = false)
                        setState(generation, waiting)
                        failures = 0
                        intervalMs = baseIntervalMs
                    }
                    is PairedSecret -> {
                        // The server has already resolved this request, so no cancel call is
                        // needed on exit.
                        cancelOnExit = false
                        // A rejected URL ends the flow unpaired, and onResult is never called.
                        if (!predicate(result.subscriptionUrl)) {
                            setState(generation, UnpairedState)
                            return PollOutcome.Done
                        }
                        // A superseded run stops here, so onResult fires only for the current
                        // generation.
                        if (generation != this.generation) return PollOutcome.Done
                        setState(generation, PairedState(result.subscriptionUrl))
                        onResult(result.subscriptionUrl)
                        return PollOutcome.Done
                    }
                    PollResult.Expired -> {
                        cancelOnExit = false
                        return PollOutcome.Expired
                    }
                    PollResult.InvalidCode -> {
                        cancelOnExit = false
                        setState(generation, Declined)
                        return PollOutcome.Done
                    }
                    is PollRateLimited -> intervalMs = max(result.retryAfterSec * 1000, baseIntervalMs)
                    PollResult.NoResponse, PollResult.PollFailed -> {
                        // Exponential backoff from the base interval, capped at 30 s.
                        val attempt = failures++
                        var backoffMs = baseIntervalMs
                        // The delay doubles once per earlier failure in a row, e.g. with a base of
                        // 5000 the third failure waits 20000 and the fourth waits 40000, capped to
                        // 30000.
                        repeat(attempt.coerceIn(0, 16)) { backoffMs *= 2 }
                        intervalMs = min(backoffMs, 30_000L)
                        waiting = waiting.copy(connectionProblem = true)
                        setState(generation, waiting)
                    }
                }
            }
        } finally {
            // The identity check keeps a request recorded by a newer run from being cleared.
            if (activeRequest === request) {
                activeRequest = null
            }
            // Drop the request on the server unless it was finished or is being taken over by a newer run.
            if (cancelOnExit && (!retrying || generation == this.generation)) {
                cancelRequest(request.pollToken)
            }
        }
    }

    /**
     * A saved request is resumed first. After that, the loop creates fresh codes until one
     * resolves or a limit is hit.
     */
    suspend fun connect(generation: Int, request: PairingCode?, deadlineMs: Long) {
        var expirations = 0
        var failures = 0
        if (request != null && awaitApproval(generation, request, deadlineMs) == PollOutcome.Done) return
        while (true) {
            // Each new code is requested only while the app is in the foreground.
            foreground.first { it }
            setState(generation, Requesting)
            // The create call completes even if the job is cancelled meanwhile, so a code created
            // late is still known and can be cancelled below rather than left open.
            val result = withContext(NonCancellable) { service.createPairing() }
            if (generation != this.generation || !coroutineContext.isActive) {
                if (result is CodeCreated) {
                    cancelRequest(result.pairingCode.pollToken)
                }
                return
            }
            when (result) {
                is CodeCreated -> {
                    failures = 0
                    when (awaitApproval(generation, result.pairingCode, null)) {
                        PollOutcome.Expired -> {
                            // The check comes before the increment, so with maxExpirations of 3
                            // the fourth fresh code to expire ends in TooManyExpired. Expiry of a
                            // resumed request is not counted.
                            if (expirations >= maxExpirations) {
                                setState(generation, TooManyExpired)
                                return
                            }
                            expirations++
                        }
                        PollOutcome.Done -> return
                    }
                }
                is CreateRateLimited -> {
                    val waitMs = result.retryAfterSec * 1000
                    // Rate limits share the failure count, which resets only when a code is
                    // created, so the sixth one in a row ends unavailable after its wait.
                    setState(generation, RateLimitedState(clock() + waitMs))
                    failures++
                    delay(waitMs)
                    if (failures >= maxFailures) {
                        setState(generation, UnavailableState(false))
                        return
                    }
                }
                PairingResult.NoResponse, PairingResult.CreateFailed -> {
                    val attempt = failures + 1
                    // With maxFailures of 6, the sixth consecutive failure is shown as final and
                    // ends the flow.
                    val willRetry = attempt < maxFailures
                    setState(
                        generation,
                        if (result == PairingResult.NoResponse) OfflineState(willRetry) else UnavailableState(willRetry),
                    )
                    if (!willRetry) return
                    var backoffMs = 2000L
                    // The backoff is 2 s, doubled per earlier failure: 2, 4, 8, 16, then capped at
                    // 30 s.
                    repeat(failures.coerceIn(0, 16)) { backoffMs *= 2 }
                    delay(min(backoffMs, 30_000L))
                    failures = attempt
                }
            }
        }
    }

    /**
     * Writes from any generation other than the current one are dropped.
     */
    fun setState(generation: Int, state: ConnectionState) {
        if (generation == this.generation) {
            _state.value = state
        }
    }

    override fun restart() {
        pollJob?.cancel()
        // Bumping the generation before launching makes the cancelled job's remaining setState
        // calls no-ops.
        val current = ++generation
        pollJob = scope.launch {
            connect(current, null, 0L)
        }
    }

    /**
     * What the screen saves across recreation: the code being polled, or the link the phone sent.
     */
    fun snapshot(): PairingSnapshot? {
        // Read once, because another run can change it concurrently.
        val request = activeRequest
        return when (val state = state.value) {
            is WaitingState -> if (request != null && request.code == state.code) {
                PairingCodeSnapshot(state.code, request.pollToken, state.expiresAtMs, request.every)
            } else {
                null
            }
            is PairedState -> PairedSnapshot(state.subscriptionUrl)
            else -> null
        }
    }
}
