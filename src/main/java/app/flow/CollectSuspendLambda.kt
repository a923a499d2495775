/*
 * Coroutine block that builds a flow from store (SupportAction kind 10 wrapped in ObserveBlock and
 * LambdaFlow) and collects it with a kind-0 StateCollector, which moves the scope animator to each
 * emitted point. invoke makes a fresh copy through create, storing the CoroutineScope in value,
 * then starts it at state 0.
 */
package app.flow

import app.animation.PointAnimator
import app.continuation.SuspendBlockBase
import app.events.LambdaFlow
import app.result.ResultSupport
import app.runtime.ComposeState
import app.runtime.ObserveBlock
import app.support.SupportAction
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlinx.coroutines.CoroutineScope

class CollectSuspendLambda(
    val store: ComposeState,
    val scope: PointAnimator,
    completion: Continuation<Any?>?,
) : SuspendBlockBase(2, completion),
    Function2<CoroutineScope, Continuation<Any?>, Any?> {

    var state: Int = 0
    var value: Any? = null

    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        // The new instance gets the CoroutineScope receiver in value; state 0 hands it to the
        // collector so animations can be launched in it.
        return CollectSuspendLambda(store, scope, completion as Continuation<Any?>).also {
            it.value = value
        } as Continuation<Unit>
    }

    override fun invoke(p1: CoroutineScope, p2: Continuation<Any?>): Any? {
        return (create(p1, p2) as CollectSuspendLambda).invokeSuspend(Unit)
    }

    override fun invokeSuspend(input: Any?): Any? = when (state) {
        0 -> {
            ResultSupport.throwOnFailure(input)
            val currentScope = value as CoroutineScope
            val action = SupportAction(10, store)
            val observer = ObserveBlock(action, null)
            val flow = LambdaFlow(observer)
            val collector = StateCollector(scope, 0, currentScope)
            // Set before collecting so that a resume after the collection suspends goes to state 1
            // and completes with Unit instead of collecting again.
            state = 1
            if (flow.collect(collector, this) == COROUTINE_SUSPENDED) COROUTINE_SUSPENDED else Unit
        }
        1 -> {
            ResultSupport.throwOnFailure(input)
            Unit
        }
        else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
    }
}
