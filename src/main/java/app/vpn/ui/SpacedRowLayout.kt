/*
 * Places already-measured children in four groups during a layout's placement pass, using sizes
 * and offsets computed beforehand. Items in one group share a single x position, and placeRelative
 * mirrors each x in right-to-left layouts.
 */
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
                // Integer division puts an odd leftover nearer the top: rowHeight 25 and height 10
                // give y 7, and a child taller than the row gets a negative y.
                next.placeRelative(0, (rowHeight - next.height) / 2)
            }
            val centerIterator = centerItems.iterator()
            while (centerIterator.hasNext()) {
                val center = centerIterator.next()
                center.placeRelative(
                    gap + centerPadding,
                    (rowHeight - center.height) / 2
                )
            }
            // Right-side anchor: constraints.maxWidth 300 and maxWidth 48 give x 252, so leading
            // items start 48 px before the end.
            val width = constraints.maxWidth - maxWidth
            val leadingIterator = leadingItems.iterator()
            while (leadingIterator.hasNext()) {
                val leading = leadingIterator.next()
                leading.placeRelative(width, (rowHeight - leading.height) / 2)
            }
            val extraIterator = extraItems.iterator()
            while (extraIterator.hasNext()) {
                val extra: Placeable = extraIterator.next()
                val y = (rowHeight - extra.height) / 2
                // Each extra item's right edge sits extraGap before the anchor: anchor 252,
                // extraGap 8 and width 40 give x 204.
                extra.placeRelative(width - extraGap - extra.width, y)
            }
        }
    }
}
