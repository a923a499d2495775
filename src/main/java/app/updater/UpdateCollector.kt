package app.updater

import app.flow.StateCollector
import com.priravex.vpn.updater.UpdateDownloadService
import kotlinx.coroutines.CoroutineScope

/** Следит за состоянием [UpdateChecker] и передаёт его в [StateCollector] для [UpdateDownloadService]. */
class UpdateCollector(
    private val repository: UpdateChecker,
    private val source: UpdateDownloadService,
) {
    suspend fun collect(scope: CoroutineScope) {
        // This suspends while publicState keeps emitting, and each call starts with a fresh
        // BackoffState.
        repository.publicState.collect(StateCollector(BackoffState(), source, scope))
    }
}
