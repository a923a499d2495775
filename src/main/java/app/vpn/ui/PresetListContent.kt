/*
 * Builds the lazy list content of the bypass apps screen from a snapshot of the installed apps and
 * from shared settings, lockdown and pending-job states. Fixed item keys let the list keep item
 * identity each time the content is rebuilt. The preset item, the app rows and the clear item all
 * receive the same repository, scope, core and pendingState, so they share one pending job slot.
 */
package app.vpn.ui

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.focus.FocusRequester
import com.priravex.vpn.core.AppSettings
import com.priravex.vpn.core.InstalledApp
import com.priravex.vpn.core.PriravexCore
import com.priravex.vpn.core.PriravexRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

/** Items of the bypass apps list: helper, optional lockdown note, preset, header, then loading/empty/app rows and a clear item. */
class PresetListContent(
    @JvmField val apps: List<InstalledApp>?,
    @JvmField val lockdown: State<Boolean>,
    @JvmField val presetCount: Int,
    @JvmField val repository: PriravexRepository,
    @JvmField val coroutineScope: CoroutineScope,
    @JvmField val core: PriravexCore,
    @JvmField val focusRequester: FocusRequester,
    @JvmField val settings: State<AppSettings>,
    @JvmField val pendingState: MutableState<Job?>,
) : (LazyListScope) -> Unit {

    override fun invoke(scope: LazyListScope) {
        scope.item("helper") { BypassHelperItem() }
        if (lockdown.value) {
            scope.item("lockdown") { BypassLockdownWarningItem() }
        }
        val apps = this.apps
        val presetItem = PresetItem(apps, presetCount, repository, coroutineScope, core, focusRequester, settings, pendingState)
        scope.item("preset") { presetItem() }
        scope.item("header") { BypassSectionHeader() }
        // A null list means the apps are not loaded yet and shows the loading item. An empty list
        // shows the empty item. For example, three apps give three rows.
        if (apps == null) {
            scope.item("loading") { BypassLoadingItem() }
        } else if (apps.isEmpty()) {
            scope.item("empty") { BypassEmptyItem() }
        } else {
            val size = apps.size
            // Package names become the row keys, so they must be unique within the list: a
            // duplicate key makes the lazy list throw.
            val itemKey = { index: Int -> apps[index].packageName }
            val itemContentType = IndexAccessor(0, apps)
            val appRow = AppBypassItem(apps, repository, coroutineScope, core, settings, pendingState)
            scope.items(size, itemKey, itemContentType) { index -> appRow(this, index) }
        }
        // The clear item is added only while the settings list at least one bypass app.
        if (!settings.value.bypassApps.isEmpty()) {
            val clearItem = ClearItem(pendingState, coroutineScope, core, repository)
            scope.item("clear") { clearItem() }
        }
    }
}
