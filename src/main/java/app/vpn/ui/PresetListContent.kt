package app.vpn.ui

import com.priravex.vpn.core.AppSettings
import com.priravex.vpn.core.PriravexCore
import com.priravex.vpn.core.PriravexRepository

/** Items of the bypass apps list: helper, optional lockdown note, preset, header, then loading/empty/app rows and a clear item. */
class PresetListContent(
    @JvmField val apps: List<*>?,
    @JvmField val lockdown: M.W0_2,
    @JvmField val presetIndex: Int,
    @JvmField val repository: PriravexRepository,
    @JvmField val coroutineScope: c3.c_2,
    @JvmField val core: PriravexCore,
    @JvmField val focusRequester: d0.p_2,
    @JvmField val settings: M.d0_2,
    @JvmField val pendingState: M.d0_2,
) : (x.f_2) -> Any? {

    override fun invoke(scope: x.f_2): Any? {
        x.f_2.a(scope, "helper", BypassAppsItems.helper)
        // lockdown is read while building items, so the note follows its value each time this
        // builder runs.
        if (lockdown.value as Boolean) {
            x.f_2.a(scope, "lockdown", BypassAppsItems.lockdown)
        }
        val apps = this.apps
        val presetItem = PresetItem(apps, presetIndex, repository, coroutineScope, core, focusRequester, settings, pendingState)
        x.f_2.a(scope, "preset", U.a_2(938671901, presetItem, true))
        x.f_2.a(scope, "header", BypassAppsItems.header)
        // null means still loading and an empty list shows the empty item; neither case adds app
        // rows.
        if (apps == null) {
            x.f_2.a(scope, "loading", BypassAppsItems.loading)
        } else if (apps.isEmpty()) {
            x.f_2.a(scope, "empty", BypassAppsItems.empty)
        } else {
            val keySelector = X2.v_2(22)
            val size = apps.size
            val itemKey = B.U_2(keySelector, 11, apps)
            val itemContentType = ItemContentType(0, apps)
            val appRow = AppRowItem(apps, repository, coroutineScope, core, settings, pendingState)
            val rowContent = U.a_2(-632812321, appRow, true)
            val interval = s2.c_2(itemKey, itemContentType, rowContent)
            // One interval covers all size rows; keys, content types and row content all index
            // into the same apps list.
            scope.a.a(size, interval)
        }
        // The clear item depends on settings, not on apps, so it can appear while apps is still
        // loading or empty.
        if (!(settings.value as AppSettings).bypassApps.isEmpty()) {
            val clearItem = ClearItem(pendingState, coroutineScope, core, repository)
            x.f_2.a(scope, "clear", U.a_2(-1469164062, clearItem, true))
        }
        return Unit
    }
}
