/*
 * Used as a function on the current settings, it returns a copy in which one app has been added to
 * or removed from the bypass list.
 */
package tasks

import com.priravex.vpn.core.AppSettings
import com.priravex.vpn.core.BypassApps
import com.priravex.vpn.core.InstalledApp

/** The settings change of a click on an installed app's row: its bypass pick is toggled. */
class AppTask(val kind: Int, val app: InstalledApp) : (AppSettings) -> AppSettings {
    /**
     * The wanted state is the opposite of isBypassed, so each call flips the app's pick, and
     * calling twice gives back the first list.
     */
    override fun invoke(settings: AppSettings): AppSettings = settings.copy(
        bypassApps = BypassApps.toggle(settings.bypassApps, app.packageName, !BypassApps.isBypassed(settings, app.packageName)),
    )
}
