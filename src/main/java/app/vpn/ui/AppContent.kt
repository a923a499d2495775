package app.vpn.ui

import com.priravex.vpn.core.PriravexCore
import com.priravex.vpn.core.PriravexRepository
import com.priravex.vpn.core.VpnController
import com.priravex.vpn.core.ui.theme.PriravexColors

/** Renders [screen] inside a full-size cream box, then the import overlay (hidden during onboarding). */
class AppContent(
    @JvmField val flow: ImportFlow,
    @JvmField val screen: Screen,
    @JvmField val stack: W.r_2,
    @JvmField val core: PriravexCore,
    @JvmField val repository: PriravexRepository,
    @JvmField val bypassReturned: M.d0_2,
) : (M.m_2, Int) -> Any? {

    override fun invoke(composer: M.m_2, changed: Int): Any? {
        // When the low two bits of changed equal 2 and x() returns true, the whole body is
        // skipped, including the overlay.
        if ((changed and 3) == 2 && (composer as M.q_2).x()) {
            (composer as M.q_2).L()
        } else {
            val cream = PriravexColors.INSTANCE.getCream_0d7_KjU()
            val shape: B2.d_2 = app.graphics.J_2.a
            val modifier: Y.o_2 = androidx.compose.foundation.a_2.a(androidx.compose.foundation.layout.b_2.c, cream, shape)
            val measurePolicy: v0.E_2 = w.m_2.e(Y.b_2.e, false)
            val impl = composer as M.q_2
            val keyHash = impl.P
            val locals: M.o0_2 = impl.m()
            val materialized: Y.o_2 = Y.a_2.d(composer, modifier)
            val factory: x0.f_2 = x0.g_2.b
            // O selects l(factory) or d0(); one of them always runs before the P calls that attach
            // measure policy, locals and modifier.
            impl.U()
            if (impl.O) {
                impl.l(factory)
            } else {
                impl.d0()
            }
            M.d_2.P(composer, x0.g_2.f, measurePolicy)
            M.d_2.P(composer, x0.g_2.e, locals)
            val setKeyHash: x0.e_2 = x0.g_2.g
            // s.N_2.b runs only when O is set or the stored hash differs from keyHash.
            if (impl.O || impl.G() != keyHash) {
                s.N_2.b(keyHash, impl, keyHash, setKeyHash)
            }
            M.d_2.P(composer, x0.g_2.d, materialized)
            val empty: M.W_2 = M.l_2.a
            // Branches follow Screen ordinals, so reordering the enum changes which screen each
            // branch renders; an ordinal outside 0 to 6 closes its group and throws.
            when (screen.ordinal) {
                0 -> {
                    // Every Q in a branch is matched by one p(false), and the branch closes its
                    // own outer Q before the when ends.
                    impl.Q(809155989)
                    impl.Q(809158513)
                    // The non-short-circuit or calls both h and f every time; the lambda is
                    // rebuilt when either reports a change or the slot still holds the empty
                    // sentinel.
                    val firstChanged = impl.h(flow) or impl.f(stack)
                    var goFirst = impl.G()
                    if (firstChanged || goFirst === empty) {
                        goFirst = OpenScreenAction(flow, stack, 0)
                        impl.a0(goFirst)
                    }
                    impl.p(false)
                    impl.Q(809160097)
                    val secondChanged = impl.h(flow) or impl.f(stack)
                    var goSecond = impl.G()
                    if (secondChanged || goSecond === empty) {
                        goSecond = OpenScreenAction(flow, stack, 1)
                        impl.a0(goSecond)
                    }
                    impl.p(false)
                    a.a_2.g(flow, goFirst as () -> Any?, goSecond as () -> Any?, false, composer, 0)
                    impl.p(false)
                }
                1 -> {
                    impl.Q(809162802)
                    impl.Q(809164289)
                    val stackChanged = impl.f(stack)
                    var back = impl.G()
                    if (stackChanged || back === empty) {
                        // Each call site passes a different kind, but BackAction pops the same way
                        // for all of them.
                        back = BackAction(stack, bypassReturned, 2)
                        impl.a0(back)
                    }
                    impl.p(false)
                    p0.c_2.h(flow, back as () -> Any?, null, composer, 0)
                    impl.p(false)
                }
                2 -> {
                    impl.Q(809165612)
                    impl.Q(809167633)
                    val firstChanged = impl.h(flow) or impl.f(stack)
                    var goFirst = impl.G()
                    if (firstChanged || goFirst === empty) {
                        goFirst = OpenScreenAction(flow, stack, 2)
                        impl.a0(goFirst)
                    }
                    impl.p(false)
                    impl.Q(809169330)
                    val secondChanged = impl.h(flow) or impl.f(stack)
                    var goSecond = impl.G()
                    if (secondChanged || goSecond === empty) {
                        goSecond = OpenScreenAction(flow, stack, 3)
                        impl.a0(goSecond)
                    }
                    impl.p(false)
                    impl.Q(809170929)
                    val thirdChanged = impl.h(flow) or impl.f(stack)
                    var goThird = impl.G()
                    if (thirdChanged || goThird === empty) {
                        goThird = OpenScreenAction(flow, stack, 4)
                        impl.a0(goThird)
                    }
                    impl.p(false)
                    SettingsScreen.Settings(core, goFirst as () -> Any?, goSecond as () -> Any?, goThird as () -> Any?, composer, 0)
                    impl.p(false)
                }
                3 -> {
                    impl.Q(809173142)
                    // core.vpn is read on every composition of this branch, outside any remembered
                    // value.
                    val vpn: VpnController = core.vpn
                    impl.Q(809174753)
                    val stackChanged = impl.f(stack)
                    var back = impl.G()
                    if (stackChanged || back === empty) {
                        back = BackAction(stack, bypassReturned, 3)
                        impl.a0(back)
                    }
                    impl.p(false)
                    TvScreens.ServerList(repository, vpn, back as () -> Any?, composer, 0)
                    impl.p(false)
                }
                4 -> {
                    impl.Q(809176309)
                    impl.Q(809178241)
                    val stackChanged = impl.f(stack)
                    var back = impl.G()
                    if (stackChanged || back === empty) {
                        back = BackAction(stack, bypassReturned, 4)
                        impl.a0(back)
                    }
                    impl.p(false)
                    impl.Q(809179313)
                    val firstChanged = impl.h(flow) or impl.f(stack)
                    var goFirst = impl.G()
                    if (firstChanged || goFirst === empty) {
                        goFirst = OpenScreenAction(flow, stack, 5)
                        impl.a0(goFirst)
                    }
                    impl.p(false)
                    impl.Q(809181076)
                    val secondChanged = impl.h(flow) or impl.f(stack)
                    var goSecond = impl.G()
                    if (secondChanged || goSecond === empty) {
                        goSecond = OpenScreenAction(flow, stack, 6)
                        impl.a0(goSecond)
                    }
                    impl.p(false)
                    // The flag is read here, so BypassApps receives the value current at this
                    // composition.
                    val returned = bypassReturned.value as Boolean
                    impl.Q(809184633)
                    var reset = impl.G()
                    // Only the empty sentinel triggers creation; bypassReturned is not checked for
                    // change, so one StateAction is reused across recompositions.
                    if (reset === empty) {
                        reset = StateAction(bypassReturned, 4)
                        impl.a0(reset)
                    }
                    impl.p(false)
                    TvScreens.BypassApps(
                        core, back as () -> Any?, goFirst as () -> Any?, goSecond as () -> Any?,
                        returned, reset as () -> Any?, composer, 196608
                    )
                    impl.p(false)
                }
                5 -> {
                    impl.Q(809189638)
                    impl.Q(809190753)
                    val stackChanged = impl.f(stack)
                    var back = impl.G()
                    if (stackChanged || back === empty) {
                        back = BackAction(stack, bypassReturned, 1)
                        impl.a0(back)
                    }
                    impl.p(false)
                    TvScreens.About(core, back as () -> Any?, composer, 0)
                    impl.p(false)
                }
                6 -> {
                    impl.Q(809187177)
                    impl.Q(809188385)
                    val stackChanged = impl.f(stack)
                    var back = impl.G()
                    if (stackChanged || back === empty) {
                        back = BackAction(stack, bypassReturned, 0)
                        impl.a0(back)
                    }
                    impl.p(false)
                    HomeScreen.Home(core, back as () -> Any?, composer, 0)
                    impl.p(false)
                }
                else -> {
                    impl.Q(809155362)
                    impl.p(false)
                    throw C0.e_2()
                }
            }
            // p(true) follows the when, so the screen is emitted before it and the overlay after
            // it.
            impl.p(true)
            // Only Onboarding gets false; every other screen shows the overlay.
            val showOverlay = screen != Screen.Onboarding
            ImportScreens.flowOverlay(flow, showOverlay, composer, 0)
        }
        return Unit
    }
}
