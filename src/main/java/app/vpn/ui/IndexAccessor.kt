/*
 * Indexes items at the given position, so an out-of-range index throws, and returns null for every
 * kind.
 */
package app.vpn.ui

internal class IndexAccessor(
    val kind: Int,
    val items: List<*>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return when (kind) {
            0 -> {
                items[index]
                null
            }

            else -> {
                items[index]
                null
            }
        }
    }
}
