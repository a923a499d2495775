/*
 * Coroutine block, launched by StateCollector kind 0, that animates outer toward the packed point
 * animVector with PointDefaults.animationSpec. invoke builds a fresh copy via create and starts it
 * at state 0, which begins the animation; if the animation suspends, the later resume enters state
 * 1 and finishes with Unit or rethrows the failure.
 */
package app.flow

import app.animation.PointAnimator
import app.continuation.SuspendBlockBase
import app.geometry.PackedPoint
import app.result.ResultSupport
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlinx.coroutines.CoroutineScope

class StartSuspendLambda(
    val outer: PointAnimator,
    val animVector: Long,
    completion: Continuation<Any?>?,
) : SuspendBlockBase(2, completion),
    Function2<CoroutineScope, Continuation<Any?>, Any?> {

    var state: Int = 0

    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        // The CoroutineScope argument is dropped, since the block never reads it.
        return StartSuspendLambda(outer, animVector, completion as Continuation<Any?>) as Continuation<Unit>
    }

    override fun invoke(p1: CoroutineScope, p2: Continuation<Any?>): Any? {
        return (create(p1, p2) as StartSuspendLambda).invokeSuspend(Unit)
    }

    override fun invokeSuspend(input: Any?): Any? = when (state) {
        0 -> {
            ResultSupport.throwOnFailure(input)
            // Moved to 1 before the animation starts, so a resume after suspension completes the
            // block instead of restarting the animation.
            state = 1
            val animValue = PackedPoint(animVector)
            val spec = PointDefaults.animationSpec
            val result = PointAnimator.animateToWithDefaults(
                outer,
                animValue,
                spec,
                null,
                this,
                12,
            )

            if (result == COROUTINE_SUSPENDED) COROUTINE_SUSPENDED else Unit
        }
        1 -> {
            ResultSupport.throwOnFailure(input)
            Unit
        }
        else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
    }
}
