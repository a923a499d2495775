package app.vpn.ui

import androidx.compose.runtime.MutableState
import com.priravex.vpn.core.PriravexRepository
import kotlinx.coroutines.CoroutineScope

internal class LatencyProbeJob(
    private val repository: PriravexRepository,
    private val testing: MutableState<Boolean>
) : suspend (CoroutineScope) -> Unit {
    /**
     * testing is set to true before measureLatency runs and cleared after it returns or throws.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        testing.value = true
        try {
            repository.measureLatency()
        } finally {
            testing.value = false
        }
    }
}
