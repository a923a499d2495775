/*
 * Converts between packed points and PointVector pairs, chosen by kind, with one shared instance
 * per kind in the companion.
 */
package app.flow

import app.animation.PointVector
import app.geometry.PackedPoint
import app.math.Numbers
import app.node.Node
import kotlin.jvm.internal.Lambda

class LongPointMapper(arity: Int, val kind: Int) : Lambda<Any?>(arity), (Any?) -> Any? {

    override fun invoke(arg: Any?): Any? = when (kind) {
        0 -> {
            val raw = (arg as PackedPoint).packed
            if (Numbers.isValidPoint(raw)) {
                // A valid packed point unpacks to its x and y; an invalid one maps to the shared
                // fallback vector instead.
                PointVector(PackedPoint.x(raw), PackedPoint.y(raw))
            } else {
                PointDefaults.fallbackVector
            }
        }
        1 -> {
            val offset = arg as PointVector
            val composed = Numbers.packPoint(offset.first, offset.second)
            PackedPoint(composed)
        }
        else -> {
            // Only the cast runs: a non-Node argument throws ClassCastException, otherwise the
            // result is Unit.
            arg as Node
            Unit
        }
    }

    companion object {
        val ZERO_OFFSET = LongPointMapper(1, 0)
        val ONE_OFFSET  = LongPointMapper(1, 1)
        val TWO_OFFSET  = LongPointMapper(1, 2)
    }
}
