/*
 * Prepares installed apps for a picker by dropping the own package, removing duplicate packages,
 * matching a query and sorting, and decides which uids may be picked and which installed apps are
 * in the preset set.
 */
package com.priravex.vpn.core

public object AppListFilter {
    fun filter(apps: List<InstalledApp>, query: String, ownPackage: String?): List<InstalledApp> {
        val needle = query.trim().lowercase()
        return apps.asSequence()
            .filter { isNotPackage(ownPackage, it) }
            .distinctBy { it.packageName }
            .filter {
                // A blank query matches every app, since trimming leaves an empty needle.
                matchesQuery(needle, it)
            }
            .sortedWith(compareBy({ it.label.lowercase() }, { it.packageName }))
            .toList()
    }

    @JvmStatic
    fun isNotPackage(ownPackage: String?, app: InstalledApp): Boolean = app.packageName != ownPackage

    @JvmStatic
    fun matchesQuery(needle: String, app: InstalledApp): Boolean =
        needle.isEmpty() ||
            app.label.lowercase().contains(needle) ||
            app.packageName.lowercase().contains(needle)

    // Application uids lie at 10000 and above within each per-user block of 100000 uids.
    fun pickable(uid: Int, sharedUserId: String?): Boolean =
        sharedUserId == null && uid >= 0 && uid % 100000 >= 10000

    /**
     * Input order is kept; only packages in the preset set pass.
     */
    fun installedPresetApps(apps: List<InstalledApp>): List<InstalledApp> =
        apps.filter { it.packageName in BypassPresets.RU_PACKAGES }
}
