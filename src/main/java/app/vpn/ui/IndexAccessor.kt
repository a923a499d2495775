package app.vpn.ui

internal class IndexAccessor(
    val kindIndex: Int,
    val dividersByKind: List<*>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // Both branches only index the list and return null; an out-of-range index throws.
        return when (kindIndex) {
            0 -> {
                dividersByKind[index]
                null
            }

            else -> {
                dividersByKind[index]
                null
            }
        }
    }
}
