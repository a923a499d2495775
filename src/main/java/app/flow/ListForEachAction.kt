/*
 * Lambda for a placement step: given a PlacementScope, it places each Placeable in items at (0,
 * 0), choosing place, placeRelative or placeWithLayer by kind, and returns Unit.
 */
package app.flow

import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.layout.Placeable.PlacementScope
import java.util.ArrayList
import kotlin.jvm.internal.Lambda

class ListForEachAction(
    val kind: Int,
    val items: ArrayList<Any?>,
) : Lambda<Any?>(1), (Any?) -> Any? {

    override fun invoke(arg: Any?): Any? {
        val placementScope = arg as PlacementScope
        when (kind) {
            // Each element must be a Placeable, or the cast throws. An empty list places
            // nothing.
            0 -> for (i in items.indices) with(placementScope) { (items[i] as Placeable).place(0, 0) }
            1 -> for (i in items.indices) with(placementScope) { (items[i] as Placeable).placeRelative(0, 0) }
            // Same as kind 1: 0..lastIndex covers the same indices, and an empty list gives
            // lastIndex -1, so nothing runs.
            2 -> for (i in 0..items.lastIndex) with(placementScope) { (items[i] as Placeable).placeRelative(0, 0) }
            else -> for (i in items.indices) with(placementScope) { (items[i] as Placeable).placeWithLayer(0, 0) }
        }
        return Unit
    }
}
