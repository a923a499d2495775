/*
 * Fetches the manifest and lets UpdatePolicy.decide judge it against the installed version and the
 * last accepted issuance time, then maps the decision onto state and preferences. Permanent
 * decisions advance lastCheckAtMs and the issuance high-water mark. Transient failures leave a
 * held offer in place.
 */
package app.updater

import java.util.Base64
import kotlinx.coroutines.sync.withLock

public suspend fun UpdateChecker.check(force: Boolean): UpdateState? {
    lock.withLock {
        initialize()
        val config = this.config
        val prefs = this.prefs
        // With no endpoint, a forced call reports the current state and an unforced one returns
        // null.
        val endpoint = this.endpoint ?: return if (force) this.state.value else null
        val clock = this.clock
        // The throttle applies only to unforced checks.
        if (!force && !shouldCheckForUpdate()) return null
        val state = this.state
        val held = state.value
        // An install in progress or awaiting permission is never replaced by a check.
        if (held is Installing || held is NeedsPermission) return held
        // keep is an offer that can still be downloaded.
        val keep = if (held is Available || (held is FailedState && held.release != null)) held else null
        if (keep == null) state.value = CheckingState // a held offer is not thrown away by a probe
        val now = clock()
        // The attempt time is stored before fetching, so failed fetches count too.
        prefs.preferences.edit().putLong("lastAttemptAtMs", now).apply()
        when (val fetch = endpoint.fetch(config.candidates)) {
            is ManifestOk -> {
                // -1 marks "none stored" and becomes null.
                val lastIssued = prefs.preferences.getLong("lastAcceptedIssuedAt", -1).takeIf { it >= 0 }
                val decision = UpdatePolicy.decide(fetch.result.payload, config.installed, lastIssued)
                if (decision.isPermanent) {
                    prefs.preferences.edit().putLong("lastCheckAtMs", now).apply()
                    // Taking the max keeps the mark from going back: stored 100 and payload 90
                    // leaves 100.
                    val accepted = maxOf(prefs.preferences.getLong("lastAcceptedIssuedAt", -1), fetch.result.payload.issuedAtEpochSec)
                    prefs.preferences.edit().putLong("lastAcceptedIssuedAt", accepted).apply()
                }
                when (decision) {
                    is AvailableResult -> {
                        // The exact bytes that were accepted.
                        prefs.setSavedEnvelope(Base64.getEncoder().encodeToString(fetch.raw))
                        state.value = decision.toUpdateResult(fetch.result.payload)
                    }
                    is UpToDateIssued -> {
                        prefs.setSavedEnvelope(null)
                        state.value = UpToDateChecked(now)
                    }
                    is RejectedResult -> {
                        // A permanent rejection also clears the saved bytes.
                        if (decision.permanent) {
                            prefs.setSavedEnvelope(null)
                            // Recorded exactly like "no update".
                            state.value = UpToDateChecked(now)
                        } else if (keep == null) {
                            state.value = FailedState(FailureReason.CheckFailed, null, false, decision.reason.name)
                        }
                    }
                }
            }
            is FailedErrors -> if (keep == null) {
                // The fetch errors are joined with ", " into the failure detail.
                state.value = FailedState(FailureReason.CheckFailed, null, false, fetch.errors.joinToString { it.toString() })
            }
        }
        return state.value
    }
}
