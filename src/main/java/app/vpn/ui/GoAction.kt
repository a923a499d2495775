/*
 * Wraps ImportScreens.openScreen as a one-argument function: invoking it with a screen appends
 * that screen to stack, so TvApp renders it next. The flow is passed along, but openScreen does
 * not read it.
 */
package app.vpn.ui

import androidx.compose.runtime.snapshots.SnapshotStateList
import kotlin.jvm.internal.FunctionReferenceImpl

/** Reference to TvApp's `go`: pushes the given screen onto [stack]. */
class GoAction(
    @JvmField val flow: ImportFlow,
    @JvmField val stack: SnapshotStateList<Screen>,
) : FunctionReferenceImpl(
    1, ImportScreens::class.java, "go",
    "TvApp\$go(Lcom/priravex/vpn/tv/ui/ImportFlow;Landroidx/compose/runtime/snapshots/SnapshotStateList;Lcom/priravex/vpn/tv/ui/Screen;)V",
    0
), (Screen) -> Any? {

    override fun invoke(screen: Screen): Any? {
        ImportScreens.openScreen(flow, stack, screen)
        return Unit
    }
}
