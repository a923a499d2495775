/*
 * Suspending pass-through to the repository's latency measurement, with nothing added.
 */
package app.vpn.ui

import com.priravex.vpn.core.PriravexRepository

internal suspend fun measureLatency(repository: PriravexRepository) {
    repository.measureLatency()
}
