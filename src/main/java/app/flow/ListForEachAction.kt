package app.flow

import app.layout.ItemPlacement
import app.layout.PlaceableItem
import java.util.ArrayList
import kotlin.jvm.internal.Lambda

/**
 * Places every item at 0,0. The kind selects the placement call.
 */
class ListForEachAction(
    val kind: Int,
    val items: ArrayList<Any?>,
) : Lambda<Any?>(1), (Any?) -> Any? {

    override fun invoke(arg: Any?): Any? {
        val measureScope = arg as ItemPlacement
        when (kind) {
            // Each element must be a PlaceableItem, or the cast throws. An empty list places
            // nothing.
            0 -> for (i in items.indices) ItemPlacement.placeAt(measureScope, items[i] as PlaceableItem, 0, 0)
            1 -> for (i in items.indices) ItemPlacement.placeRelativeAt(measureScope, items[i] as PlaceableItem, 0, 0)
            // Visits the same indices as indices.
            2 -> for (i in 0..items.lastIndex) ItemPlacement.placeRelativeAt(measureScope, items[i] as PlaceableItem, 0, 0)
            else -> for (i in items.indices) ItemPlacement.placeWithLayerAt(measureScope, items[i] as PlaceableItem, 0, 0)
        }
        return Unit
    }
}
