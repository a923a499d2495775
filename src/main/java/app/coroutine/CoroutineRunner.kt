/*
 * Runs block as a two-step coroutine: the first resume rethrows any failed input, then calls block
 * with receiver and this runner as its continuation and returns block's result.
 */
package app.coroutine

import app.continuation.SuspendLambdaBase
import app.result.ResultSupport
import kotlin.coroutines.Continuation

class CoroutineRunner(
    completion: Continuation<Any?>?,
    val receiver: Continuation<Any?>?,
    val block: (Any?, Continuation<Any?>) -> Any?,
) : SuspendLambdaBase(completion) {

    /**
     * 0 before the first resume, 1 after block is called, 2 once done; any resume at 2 throws.
     */
    var state: Int = 0

    override fun invokeSuspend(input: Any?): Any? = when (state) {
        0 -> {
            state = 1
            ResultSupport.throwOnFailure(input)
            block(receiver, this)
        }
        1 -> {
            state = 2
            ResultSupport.throwOnFailure(input)
            input
        }
        else -> throw IllegalStateException("This coroutine had already completed")
    }
}
