/*
 * Kind 0 returns a new PackedPoint with the node's current point state; other kinds clear node's
 * pending flag and return Unit.
 */
package app.flow

import app.animation.TrackedPoint
import app.geometry.PackedPoint
import kotlin.jvm.internal.Lambda

class StateResetAction(
    val node: TrackedPoint,
    val kind: Int,
) : Lambda<Any?>(0), () -> Any? {

    override fun invoke(): Any? = when (kind) {
        0 -> {
            val prev = (node.pointState.value as PackedPoint).packed
            PackedPoint(prev)
        }
        else -> {
            node.pending = false
            Unit
        }
    }
}
