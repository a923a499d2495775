/*
 * Handles key events for a text field. A Down or Up arrow moves focus to the neighbouring element
 * when the key is pressed, and Enter hides the software keyboard when it is released. Every other
 * key is reported unhandled, so it passes on to other handlers.
 */
package app.vpn.ui

import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type
import androidx.compose.ui.platform.SoftwareKeyboardController

/** Key handler: moves focus on two keys when pressed, hides the keyboard on release of a third; other keys pass through. */
class KeyEventHandler(
    @JvmField val focusManager: FocusManager,
    @JvmField val keyboard: SoftwareKeyboardController?,
) : (KeyEvent) -> Boolean {

    override fun invoke(event: KeyEvent): Boolean {
        val keyDown = event.type == KeyEventType.KeyDown
        // Enter returns true on both press and release even though only the release acts, so the
        // press is consumed too.
        var handled = true
        if (keyDown && event.key == Key.DirectionDown) {
            focusManager.moveFocus(FocusDirection.Down)
        } else if (event.type == KeyEventType.KeyDown && event.key == Key.DirectionUp) {
            focusManager.moveFocus(FocusDirection.Up)
        } else if (event.key == Key.Enter) {
            if (event.type == KeyEventType.KeyUp) {
                val keyboard = this.keyboard
                // If no keyboard controller exists, Enter is still consumed but does nothing.
                if (keyboard != null) {
                    keyboard.hide()
                }
            }
        } else {
            handled = false
        }
        return handled
    }
}
