package app.vpn.ui

import androidx.compose.runtime.MutableState
import com.priravex.vpn.core.PriravexCore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay

internal class DelayedSettingsApply(
    val core: PriravexCore,
    val pending: MutableState<Job?>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // If the scope is cancelled during this wait, the pending job stays and settings are not
        // applied.
        delay(1500L)
        pending.value = null
        core.vpn.applySettings()
    }
}
