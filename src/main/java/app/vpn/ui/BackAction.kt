/*
 * Wraps the back-navigation call as a zero-argument function that TvApp hands each screen as its
 * back callback. Invoking it pops one screen through ImportScreens.popScreen, which also raises
 * bypassReturned when the popped screen is BypassApps. The stack must not be empty, because
 * popScreen reads its last element before removing it.
 */
package app.vpn.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import kotlin.jvm.internal.FunctionReferenceImpl

/** Reference to TvApp's `back`: pops the top screen off [stack]. [kind] picks the call site; every kind does the same. */
class BackAction(
    @JvmField val stack: SnapshotStateList<Screen>,
    @JvmField val bypassReturned: MutableState<Boolean>,
    @JvmField val kind: Int,
) : FunctionReferenceImpl(
    0, ImportScreens::class.java, "back",
    "TvApp\$back(Landroidx/compose/runtime/snapshots/SnapshotStateList;Landroidx/compose/runtime/MutableState;)V",
    0
), () -> Any? {

    override fun invoke(): Any? {
        // Every branch, including any kind outside 0 to 3, makes the same single pop and returns
        // Unit, so the kind TvApp passes (0 to 4) never changes the effect.
        when (kind) {
            0 -> {
                ImportScreens.popScreen(stack, bypassReturned)
                return Unit
            }
            1 -> {
                ImportScreens.popScreen(stack, bypassReturned)
                return Unit
            }
            2 -> {
                ImportScreens.popScreen(stack, bypassReturned)
                return Unit
            }
            3 -> {
                ImportScreens.popScreen(stack, bypassReturned)
                return Unit
            }
            else -> {
                ImportScreens.popScreen(stack, bypassReturned)
                return Unit
            }
        }
    }
}
