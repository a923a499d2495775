package app.vpn.ui

import android.view.KeyEvent

/** Key handler: moves focus on two keys when pressed, hides the keyboard on release of a third; other keys pass through. */
class KeyEventHandler(
    @JvmField val focusManager: d0.g_2,
    @JvmField val keyboard: y0.K0_2?,
) : (p0.b_2) -> Any? {

    override fun invoke(p1: p0.b_2): Any? {
        val keyEvent: KeyEvent = p1.a
        // The first two keys require type 2; the third key checks type 1 instead, so focus moves
        // on press while the keyboard hides on release.
        val keyDown = L1.z_2.A(p0.c_2.j0(keyEvent), 2)
        var handled = true
        if (keyDown && p0.a_2.a(M1.v_2.d(keyEvent.keyCode), p0.a_2.d)) {
            (focusManager as d0.j_2).d(6)
        } else if (L1.z_2.A(p0.c_2.j0(keyEvent), 2) && p0.a_2.a(M1.v_2.d(keyEvent.keyCode), p0.a_2.c)) {
            (focusManager as d0.j_2).d(5)
        } else if (p0.a_2.a(M1.v_2.d(keyEvent.keyCode), p0.a_2.g)) {
            if (L1.z_2.A(p0.c_2.j0(keyEvent), 1)) {
                val keyboard = this.keyboard
                if (keyboard != null) {
                    (keyboard as y0.i0_2).b()
                }
            }
        } else {
            // Only unlisted keys return false and pass through; the third key returns true on
            // every event type, even when nothing is done.
            handled = false
        }
        return handled
    }
}
