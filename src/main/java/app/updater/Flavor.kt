/*
 * Maps each build flavor to a payload key and to a range of versionCodes.
 */
package app.updater

/** A build flavor: its key in the update payload and the versionCodes its builds use. */
enum class Flavor(@JvmField val id: String, private val versionCodes: LongRange) {
    /**
     * TV covers 1 to Int.MAX_VALUE, so versionCode 0 or any value above 2147483647 is outside it.
     */
    TV("tv", 1L..Int.MAX_VALUE.toLong());

    fun inRange(versionCode: Long): Boolean = versionCode in versionCodes

    /** Only a build of this flavor's range is updated. */
    fun allowsUpdates(versionCode: Long): Boolean = inRange(versionCode)

    companion object {
        @JvmField
        val registry: List<Flavor> = entries
    }
}
