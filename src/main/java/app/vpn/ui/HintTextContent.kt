package app.vpn.ui

import com.priravex.vpn.core.ui.theme.PriravexColors

/** Decoration box of the text field: shows a muted hint while the text is empty, then the inner field. */
class HintTextContent(
    @JvmField val text: M.d0_2,
) : ((M.m_2, Int) -> Any?, M.m_2, Int) -> Any? {

    override fun invoke(inner: (M.m_2, Int) -> Any?, composer: M.m_2, changed: Int): Any? {
        var dirty = changed
        // When the bits under 6 are zero, they are filled from h(inner): 4 if it returns true, 2
        // otherwise.
        if ((dirty and 6) == 0) {
            dirty = dirty or (if ((composer as M.q_2).h(inner)) 4 else 2)
        }
        if ((dirty and 0x13) == 18 && (composer as M.q_2).x()) {
            (composer as M.q_2).L()
        } else {
            val impl = composer as M.q_2
            impl.Q(824067366)
            // The hint shows only for length 0; a single space already hides it.
            if ((text.value as String).length == 0) {
                J.B_2.b(
                    p0.c_2.C0(impl, 2131558751), null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0,
                    null,
                    G0.H.a(
                        TvTypography.body, f0.u_2.b(PriravexColors.INSTANCE.getMuted_0d7_KjU(), 0.7F), 0L, null, null, 0L,
                        0L, null, null, 16777214
                    ), impl, 0, 0, 65534
                )
            }
            impl.p(false)
            // inner always runs, after the hint, and receives only the bits under 0xe of dirty.
            inner.invoke(impl, dirty and 0xe)
        }
        return Unit
    }
}
