package app.vpn.ui

import com.priravex.vpn.core.ImportCheck
import com.priravex.vpn.core.SubscriptionState
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.CoroutineScope

/// Import the confirmed subscription link, then report the outcome to [importModel].
data class ImportSubscriptionCoroutine(
    val importModel: ImportViewModel,
    val okResult: ImportCheck.Ok,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Any exception but a cancellation, not only a network one, becomes null and is reported
        // as a network failure.
        val loaded =
            runCatching {
                importModel.repository.importSubscription(okResult.url)
            }.onFailure { if (it is CancellationException) throw it }.getOrNull()
        // Cleared before the outcome is handled, on every path including failure.
        importModel.importing.value = false
        // Other states fall through with no error shown and no completion callback.
        when (loaded) {
            null -> importModel.setError("error.network_failure")
            is SubscriptionState.Loaded -> {
                importModel.onImported()
            }
            is SubscriptionState.Error -> importModel.setError(loaded.messageKey)
            else -> Unit
        }
    }
}
