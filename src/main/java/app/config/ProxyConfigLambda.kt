/*
 * Handles three tasks, selected by mode. Mode 0 writes a Shadowsocks server object from mutable
 * Ref holders. Mode 1 applies an entered subscription URL and resets the related import state. The
 * remaining mode attaches a ComposeHost to a LoginPoller, consumes any pending snapshot to resume
 * pairing, and returns a DisposableEffectHandler. For mode 0 the values are read from the refs
 * only when the lambda runs, so edits made to them after construction are the ones written.
 */
package app.config

import androidx.compose.runtime.MutableState
import androidx.lifecycle.Lifecycle
import app.vpn.ui.ComposeHost
import app.vpn.ui.DisposableEffectHandler
import app.vpn.ui.ImportViewModel
import android.app.Activity
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonObjectBuilder
import kotlinx.serialization.json.put
import pairing.LoginPoller
import pairing.PairedSnapshot
import pairing.PairedState
import pairing.PairingCode
import pairing.PairingCodeSnapshot
import pairing.UnpairedState

internal class ProxyConfigLambda : Function1<Any?, Any?> {
    private final val ref1: Any?

    private final val ref2: Any?

    private final val mode: Int

    private final val ref3: Any?

    private final val ref4: Any?

    public constructor(ref1: Any?, ref2: Any?, ref3: Any?, ref4: Any?, mode: Int) {
        this.mode = mode
        this.ref1 = ref1
        this.ref2 = ref2
        this.ref3 = ref3
        this.ref4 = ref4
    }

    /**
     * Shadowsocks server JSON entry.
     */
    public constructor(
        address: Ref.ObjectRef<String>,
        port: Ref.IntRef,
        method: Ref.ObjectRef<String>,
        password: Ref.ObjectRef<String>,
    ) {
        // The slots are not in argument order: port goes into ref4, method into ref2 and password
        // into ref3. The mode 0 branch reads them back from those same slots.
        this.mode = 0
        this.ref1 = address
        this.ref4 = port
        this.ref2 = method
        this.ref3 = password
    }

    public override operator fun invoke(arg: Any?): Any? = when (mode) {0 -> {
        val obj = arg as JsonObjectBuilder
        val addressRef: Ref.ObjectRef<*> = ref1 as Ref.ObjectRef<*>
        obj.put("address", addressRef.element as String)
        val portRef: Ref.IntRef = ref4 as Ref.IntRef
        obj.put("port", portRef.element)
        val methodRef: Ref.ObjectRef<*> = ref2 as Ref.ObjectRef<*>
        obj.put("method", methodRef.element as String)
        val passwordRef: Ref.ObjectRef<*> = ref3 as Ref.ObjectRef<*>
        obj.put("password", passwordRef.element as String)
        Unit
    }
    1 -> {
        val url = arg as String
        // Leading and trailing whitespace is dropped before the URL is stored. The Boolean state
        // is then set to false, the other state is cleared and the view model's error is reset.
        val trimmed = url.trim()
        (ref2 as MutableState<String>).value = trimmed
        (ref3 as MutableState<Boolean>).value = false
        (ref4 as MutableState<Any?>).value = null
        (ref1 as ImportViewModel).setError(null)
        Unit
    }
    else -> {
        val loginPoller = ref2 as LoginPoller
        val caller = ref1 as ComposeHost
        // The host gets a bound reference, so each call reads the poller's current snapshot.
        caller.session = loginPoller::snapshot
        val action = caller.pendingSnapshot
        // The pending snapshot is cleared before use, so it is applied at most once.
        caller.pendingSnapshot = null
        if (action != null) {
            if (action is PairedSnapshot) {
                // The old poll job is cancelled and generation is bumped, so setState and the new
                // work receive a fresh generation number.
                loginPoller.pollJob?.cancel(null)
                loginPoller.generation = loginPoller.generation + 1
                val generation = loginPoller.generation
                val subscriptionUrl = action.subscriptionUrl
                // A paired snapshot becomes UnpairedState when the predicate rejects its
                // subscription URL.
                val state = if (loginPoller.predicate.invoke(
                    subscriptionUrl,
                )) PairedState(subscriptionUrl) else UnpairedState
                loginPoller.setState(generation, state)
                if (state is PairedState) {
                    // onResult fires only when the predicate accepted the subscription URL.
                    loginPoller.onResult.invoke(subscriptionUrl)
                }
            }
 else {
                if (action !is PairingCodeSnapshot) {
                    // Only PairedSnapshot and PairingCodeSnapshot are handled; any other snapshot
                    // type throws.
                    throw NoWhenBranchMatchedException()
                }
                val codeSnapshot = action
                val nowMs = loginPoller.clock.invoke()
                val timeRemainingMs = codeSnapshot.expiresMs - nowMs
                // A code that has already expired, or expires right now, is discarded and pairing
                // restarts.
                if (timeRemainingMs <= 0L) {
                    loginPoller.restart()
                }
 else {
                    val token = codeSnapshot.token
                    // An expiry further than 15 minutes away is not trusted
                    if (timeRemainingMs > 15L * 60_000) {
                        loginPoller.cancelRequest(token)
                        loginPoller.restart()
                    }
 else {
                        loginPoller.pollJob?.cancel(null)
                        loginPoller.generation = loginPoller.generation + 1
                        val generation = loginPoller.generation
                        val code = codeSnapshot.code
                        // Seconds are rounded up: 61,500 ms left gives (61500 + 999) / 1000 = 62.
                        // The poll interval is clamped to 2..30 seconds, so 1 becomes 2 and 45
                        // becomes 30.
                        val pairingCode = PairingCode(
                            code,
                            token,
                            (timeRemainingMs + 999) / 1000,
                            loginPoller.botUrl.invoke(code),
                            codeSnapshot.pollIntervalSeconds.coerceIn(
                                2L,
                                30L,
                            ),
                        )
                        // The job is stored on the poller so the next resume or restart path can
                        // cancel it.
                        val job = loginPoller.scope.launch {
                            loginPoller.connect(generation, pairingCode, action.expiresMs)
                        }
                        loginPoller.pollJob = job
                    }
                }
            }
        }
 else {
            // With no pending snapshot, pairing starts from scratch.
            loginPoller.restart()
        }
        // The returned handler gets the host, the poller and the possibly-null lifecycle and
        // activity.
        DisposableEffectHandler(
            caller,
            ref3 as Lifecycle?,
            ref4 as Activity?,
            loginPoller,
        )
    }
    }
}
