/*
 * Wraps the repository's subscription removal as a suspend task; the scope argument is unused and
 * any exception reaches the caller.
 */
package app.vpn.ui

import com.priravex.vpn.core.PriravexRepository
import kotlinx.coroutines.CoroutineScope

/// Drop the stored subscription.
data class RemoveSubscriptionCoroutine(
    val repository: PriravexRepository,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        repository.removeSubscription()
    }
}
