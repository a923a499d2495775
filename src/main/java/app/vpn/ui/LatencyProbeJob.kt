package app.vpn.ui

import androidx.compose.runtime.MutableState
import com.priravex.vpn.core.PriravexRepository
import kotlinx.coroutines.CoroutineScope

internal class LatencyProbeJob(
    private val repository: PriravexRepository,
    private val testing: MutableState<Boolean>
) : suspend (CoroutineScope) -> Unit {
    /**
     * testing is set to true before measureLatency runs and cleared after it returns.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        testing.value = true
        repository.measureLatency()
        testing.value = false
    }
}
