package app.vpn.ui;

import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.runtime.Composer;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

/**
 * Composable callback that calls OnboardingScreen again with the captured model, callbacks and
 * enabled flag.
 */
public final class ComposeLayoutLambda implements Function2 {
    public final ImportViewModel repository;
    public final Function0 onFirst;
    public final Function0 onSecond;
    public final boolean enabled;
    public final int flags;

    public ComposeLayoutLambda(ImportViewModel repository, Function0 onFirst, Function0 onSecond, boolean enabled, int flags) {
        this.repository = repository;
        this.onFirst = onFirst;
        this.onSecond = onSecond;
        this.enabled = enabled;
        this.flags = flags;
    }

    @Override
    public final Object invoke(Object composerObj, Object changedObj) {
        Composer composer = (Composer) composerObj;
        ((Integer) changedObj).getClass();
        // The lowest bit of flags is forced on. For example, 6 becomes 7 and 7 stays 7.
        int updated = RecomposeScopeImplKt.updateChangedFlags(this.flags | 1);
        Function0 onSecond = this.onSecond;
        boolean enabled = this.enabled;
        OnboardingScreenKt.OnboardingScreen(repository, onFirst, onSecond, enabled, composer, updated);
        return Unit.INSTANCE;
    }
}
