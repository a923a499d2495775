package app.flow

import androidx.compose.ui.layout.Placeable as PlaceableItem
import androidx.compose.ui.layout.Placeable.PlacementScope as ItemPlacement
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
            0 -> for (i in items.indices) with(measureScope) { (items[i] as PlaceableItem).place(0, 0) }
            1 -> for (i in items.indices) with(measureScope) { (items[i] as PlaceableItem).placeRelative(0, 0) }
            // Visits the same indices as indices.
            2 -> for (i in 0..items.lastIndex) with(measureScope) { (items[i] as PlaceableItem).placeRelative(0, 0) }
            else -> for (i in items.indices) with(measureScope) { (items[i] as PlaceableItem).placeWithLayer(0, 0) }
        }
        return Unit
    }
}
