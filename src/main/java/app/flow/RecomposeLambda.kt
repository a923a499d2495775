/*
 * Two-argument callback that ignores its int argument and calls Widgets.layout for kind 0 or
 * UiFunctions.wrap otherwise, passing modifier, state, the handle and adjusted flags.
 */
package app.flow

import app.content.ContentLambda
import app.flow2.UiModifier
import app.runtime.ComposeHandle
import app.runtime.RuntimeSupport
import app.ui.UiFunctions
import app.widgets.Widgets
import kotlin.jvm.internal.Lambda

class RecomposeLambda(
    val modifier: UiModifier,
    val state: ContentLambda,
    val flags: Int,
    val kind: Int,
) : Lambda<Any?>(2), Function2<ComposeHandle, Int, Any?> {

    override fun invoke(m: ComposeHandle, value: Int): Any? {
        // flags or 1 forces bit 0 on before updateFlags: flags 6 becomes 7, flags 7 stays 7.
        val h = RuntimeSupport.updateFlags(flags or 1)
        when (kind) {
            0 -> Widgets.layout(modifier, state, m, h)
            else -> UiFunctions.wrap(modifier, state, m, h)
        }
        return Unit
    }
}
