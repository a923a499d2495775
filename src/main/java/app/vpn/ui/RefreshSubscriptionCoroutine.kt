package app.vpn.ui

import com.priravex.vpn.core.PriravexRepository
import kotlinx.coroutines.CoroutineScope

/// When [force] is set, refresh the subscription, ignoring any failure.
data class RefreshSubscriptionCoroutine(
    val force: Boolean,
    val repository: PriravexRepository,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Without force, this returns at once and nothing is refreshed.
        if (!force) return
        // Failures are swallowed, so a failed refresh raises nothing to the launching scope.
        runCatching {
            repository.refresh()
        }
    }
}
