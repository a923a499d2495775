/*
 * Runs an action for the latest flow only: each swap puts a new token in the shared slot, cancels
 * and waits for the job of the token it replaced, then runs the action on the value the selector
 * picked.
 */
package app.flow2

import app.vpn.config.CoroutineLauncher
import app.vpn.config.Flow
import functions.FlavorLabelState
import java.util.concurrent.atomic.AtomicReference

class AtomicSwapFlow(
  private val selector: FlavorLabelState<Flow, Any?>,
  private val slot: AtomicReference<ServerSerializer?>,
  private val action: suspend (Any?) -> Any?,
) {
  suspend fun swap(flow: Flow): Any? {
    val token = ServerSerializer(CoroutineLauncher.jobOf(flow.scopeContext()), selector.invoke(flow))
    slot.getAndSet(token)?.let { CoroutineLauncher.cancelAndAwait(it.job) }
    return try {
      action(token.value)
    } finally {
      // Clear the slot only while it still holds this token.
      while (!slot.compareAndSet(token, null) && slot.get() === token) Unit
    }
  }
}
