package app.vpn.ui

import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.unit.Constraints

/**
 * Places [baseItems] at the start, [centerItems] after [gap] + [centerPadding], [leadingItems] at
 * [maxWidth] before the end of [constraints] and [extraItems] right before them with [extraGap];
 * every item is vertically centered in [rowHeight].
 */
internal class SpacedRowLayout(
    val baseItems: ArrayList<Placeable>,
    val centerItems: List<Placeable>,
    val constraints: Constraints,
    val maxWidth: Int,
    val leadingItems: ArrayList<Placeable>,
    val extraItems: ArrayList<Placeable>,
    val rowHeight: Int,
    val gap: Int,
    val centerPadding: Int,
    val extraGap: Int
) : (Placeable.PlacementScope) -> Unit {
    override fun invoke(scope: Placeable.PlacementScope) {
        with(scope) {
            for (next in baseItems) {
                // Integer division centers each item and rounds down: rowHeight 48 with an item
                // height of 21 gives y 13. placeRelative mirrors x in right-to-left layouts.
                next.placeRelative(0, (rowHeight - next.height) / 2)
            }
            val it = centerItems.iterator()
            while (it.hasNext()) {
                val next2 = it.next()
                next2.placeRelative(
                    gap + centerPadding,
                    (rowHeight - next2.height) / 2
                )
            }
            // The leading column starts maxWidth before the right edge: 360 - 56 = 304.
            val width = constraints.maxWidth - maxWidth
            val it2 = leadingItems.iterator()
            while (it2.hasNext()) {
                val next3 = it2.next()
                next3.placeRelative(width, (rowHeight - next3.height) / 2)
            }
            val it3 = extraItems.iterator()
            while (it3.hasNext()) {
                val next4: Placeable = it3.next()
                val height3 = (rowHeight - next4.height) / 2
                // Each extra item ends extraGap before that column: 304 - 8 - 40 = 256.
                next4.placeRelative(width - extraGap - next4.width, height3)
            }
        }
    }
}
