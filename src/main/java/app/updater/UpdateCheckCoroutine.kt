package app.updater

import java.util.Base64
import kotlinx.coroutines.sync.withLock

/**
 * With force false this returns null whenever no check is due; force also makes a missing endpoint
 * report the current state instead of null.
 */
public suspend fun UpdateChecker.check(force: Boolean): UpdateState? {
    lock.withLock {
        initialize()
        val config = this.config
        val prefs = this.prefs
        val endpoint = this.endpoint ?: return if (force) this.state.value else null
        val clock = this.clock
        if (!force && !shouldCheckForUpdate()) return null
        val state = this.state
        val held = state.value
        // An install in progress or waiting for permission is returned as is, with no fetch.
        if (held is UpdateState.Installing || held is UpdateState.NeedsPermission) return held
        // An offer that can still be downloaded survives this check unless a newer answer replaces
        // it.
        val keep = if (held is UpdateState.Available || (held is UpdateState.Failed && held.release != null)) held else null
        if (keep == null) state.value = UpdateState.UpToDate // a held offer is not thrown away by a probe
        val now = clock()
        // Written before the fetch, so a failed fetch still counts as an attempt.
        prefs.preferences.edit().putLong("lastAttemptAtMs", now).apply()
        when (val fetch = endpoint.fetch(config.candidates)) {
            is EndpointFetch.Ok -> {
                // A stored -1 means nothing has been accepted yet and is passed on as null.
                val lastIssued = prefs.preferences.getLong("lastAcceptedIssuedAt", -1).takeIf { it >= 0 }
                val decision = UpdatePolicy.decide(fetch.envelope.release, config.installed, lastIssued)
                if (decision.isAvailable) {
                    prefs.preferences.edit().putLong("lastCheckAtMs", now).apply()
                    // maxOf keeps the accepted issuance time from moving backwards: stored 500 and
                    // offer 400 keep 500.
                    val accepted = maxOf(prefs.preferences.getLong("lastAcceptedIssuedAt", -1), fetch.envelope.release.issuedAt)
                    prefs.preferences.edit().putLong("lastAcceptedIssuedAt", accepted).apply()
                }
                when (decision) {
                    is Available -> {
                        // The exact bytes that were accepted.
                        prefs.setSavedEnvelope(Base64.getEncoder().encodeToString(fetch.raw))
                        state.value = toUpdateResult(decision, fetch.envelope.release)
                    }
                    is Decision.UpToDate -> {
                        prefs.setSavedEnvelope(null)
                        state.value = UpdateState.UpToDateChecked(now)
                    }
                    is Decision.Rejected -> {
                        // A permanent rejection drops the saved envelope.
                        if (decision.permanent) {
                            prefs.setSavedEnvelope(null)
                            // Recorded exactly like "no update".
                            state.value = UpdateState.UpToDateChecked(now)
                        } else if (keep == null) {
                            // A transient rejection shows as a failure only when no offer is kept.
                            state.value = UpdateState.Failed(FailureReason.CheckFailed, null, false, decision.reason.name)
                        }
                    }
                }
            }
            is EndpointFetch.Failed -> if (keep == null) {
                state.value = UpdateState.Failed(FailureReason.CheckFailed, null, false, fetch.errors.joinToString { it.toString() })
            }
        }
        return state.value
    }
}
