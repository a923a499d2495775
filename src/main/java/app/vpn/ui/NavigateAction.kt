package app.vpn.ui

import androidx.compose.runtime.snapshots.SnapshotStateList
import app.vpn.ui.ImportScreens.openScreen as navigate

/// A tap that opens a route on the back stack; [target] selects which one.
/// The pairing entry also clears the import error first.
data class NavigateAction(
    val importModel: ImportViewModel,
    val stack: SnapshotStateList<AppRoute>,
    val target: Int,
) : () -> Unit {
    override fun invoke() {
        // Targets 0, 4 and 5 all open Support. Any other value outside 0..5 opens BypassApps.
        when (target) {
            0 -> navigate(importModel, stack, AppRoute.Support)
            1 -> {
                val openRoute: (AppRoute) -> Unit = { route -> navigate(importModel, stack, route) }
                // The error is cleared before navigating, so the pairing screen never opens with
                // an earlier message.
                importModel.setError(null)
                openRoute(AppRoute.Pairing)
            }
            2 -> navigate(importModel, stack, AppRoute.Servers)
            3 -> navigate(importModel, stack, AppRoute.Settings)
            4 -> navigate(importModel, stack, AppRoute.Support)
            5 -> navigate(importModel, stack, AppRoute.Support)
            else -> navigate(importModel, stack, AppRoute.BypassApps)
        }
    }
}
