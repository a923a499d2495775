package com.priravex.vpn.core

/**
 * Cleanup for stale per-app bypass entries: drops entries of packages that are
 * no longer installed.
 */
class BypassPickCleanup(
    private val current: () -> AppSettings,
    private val update: ((AppSettings) -> AppSettings) -> Unit,
    private val isInstalled: (String) -> Boolean,
) {

    /** Removes [packageName]'s bypass entry if it is listed and no longer installed. */
    fun onPackageRemoved(packageName: String): Boolean {
        val bypassApps = current().bypassApps
        // Returns false without writing when the package is not listed or is still installed.
        if (packageName !in bypassApps || isInstalled(packageName)) return false
        // The update rebuilds from the settings it is handed, not the snapshot above, so a
        // concurrent change is kept.
        update { settings ->
            removePackageSettings(packageName, settings)
        }
        return true
    }

    /** Prunes bypass entries of packages that are no longer installed. */
    fun pruneMissing(): Boolean {
        val bypassApps = current().bypassApps
        // Skips the write when every listed package is still installed.
        if (bypassApps.isEmpty() || bypassApps.all { isInstalled(it) }) return false
        update { settings ->
            pruneMissingSettings(this, settings)
        }
        return true
    }

    companion object {
        /** [settings] without [packageName]'s bypass entry. */
        @JvmStatic
        fun removePackageSettings(packageName: String, settings: AppSettings): AppSettings =
            settings.copy(bypassApps = BypassApps.withoutPackage(settings.bypassApps, packageName))

        /** [settings] without the bypass entries of packages that [cleanup] finds missing. */
        @JvmStatic
        fun pruneMissingSettings(cleanup: BypassPickCleanup, settings: AppSettings): AppSettings =
            settings.copy(
                bypassApps = BypassApps.prune(
                    settings.bypassApps,
                    cleanup.isInstalled,
                ),
            )
    }
}
