/*
 * Two-step coroutine on ContinuationBase with an explicit context, taking block before receiver:
 * the first resume calls block(receiver, this) and returns its result, the second returns the
 * resumed value.
 */
package app.coroutine

import app.continuation.ContinuationBase
import app.result.ResultSupport
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext

class ScopedCoroutineRunner(
    completion: Continuation<Any?>?,
    context: CoroutineContext?,
    val block: (Any?, Continuation<Any?>) -> Any?,
    val receiver: Continuation<Any?>?,
) : ContinuationBase(completion, context) {

    var state: Int = 0

    override fun invokeSuspend(input: Any?): Any? = when (state) {
        0 -> {
            state = 1
            ResultSupport.throwOnFailure(input)
            block(receiver, this)
        }
        // Reached when block suspended and this runner is resumed; a failed result is rethrown,
        // otherwise the value becomes the coroutine's result and any later resume throws.
        1 -> {
            state = 2
            ResultSupport.throwOnFailure(input)
            input
        }
        else -> throw IllegalStateException("This coroutine had already completed")
    }
}
