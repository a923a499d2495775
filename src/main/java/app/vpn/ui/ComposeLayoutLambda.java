/*
 * Holds everything needed to redraw the onboarding screen later, so Compose can call back with
 * only a composer and a changed value.
 */
package app.vpn.ui;

import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.runtime.Composer;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

/**
 * Composable callback that calls OnboardingScreen again with the captured model, callbacks and
 * busy flag.
 */
public final class ComposeLayoutLambda implements Function2 {
    public final ImportViewModel flow;
    public final Function0 onHelp;
    public final Function0 onPair;
    public final boolean busy;
    public final int flags;

    public ComposeLayoutLambda(ImportViewModel flow, Function0 onHelp, Function0 onPair, boolean busy, int flags) {
        this.flow = flow;
        this.onHelp = onHelp;
        this.onPair = onPair;
        this.busy = busy;
        this.flags = flags;
    }

    @Override
    public final Object invoke(Object composerObj, Object changedObj) {
        Composer composer = (Composer) composerObj;
        ((Integer) changedObj).getClass();
        // Bit 0 is forced on before updateChangedFlags, so flags 0 becomes 1. The result is passed
        // as OnboardingScreen's changed argument.
        int updated = RecomposeScopeImplKt.updateChangedFlags(this.flags | 1);
        Function0 onPair = this.onPair;
        boolean busy = this.busy;
        OnboardingScreenKt.OnboardingScreen(flow, onHelp, onPair, busy, composer, updated);
        return Unit.INSTANCE;
    }
}
