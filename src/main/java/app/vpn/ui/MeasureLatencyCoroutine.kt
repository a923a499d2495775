package app.vpn.ui

import com.priravex.vpn.core.PriravexRepository

/**
 * Suspends until repository.measureLatency returns and adds nothing around the call.
 */
private suspend fun measureLatency(repository: PriravexRepository) {
    repository.measureLatency()
}
