/*
 * Restart callback for two composable screens. When Compose invokes it with a composer, it redraws
 * either the bypass settings screen or the about screen. Both screens get the captured core, back
 * callback and flags.
 */
package app.vpn.ui;

import androidx.compose.runtime.Composer;
import com.priravex.vpn.core.PriravexCore;
import androidx.compose.runtime.RecomposeScopeImplKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

/**
 * The kind field picks the screen. Kind 0 redraws BypassSettingsScreen, and any other value
 * redraws AboutScreen.
 */
public final class ComposeDelegateLambda implements Function2 {
    public final int kind;
    public final PriravexCore core;
    public final Function0 onBack;
    public final int flags;

    public ComposeDelegateLambda(PriravexCore core, Function0 onBack, int flags, int kind) {
        this.kind = kind;
        this.core = core;
        this.onBack = onBack;
        this.flags = flags;
    }

    @Override
    public final Object invoke(Object composerObj, Object changedObj) {
        int kind = this.kind;
        Composer composer = (Composer) composerObj;
        ((Integer) changedObj).intValue();
        switch (kind) {
            case 0: {
                // The captured flags get bit 0 forced on before updateChangedFlags reworks them
                // for the restarted call. For example, flags 4 becomes 5.
                int updated = RecomposeScopeImplKt.updateChangedFlags(flags | 1);
                BypassSettingsScreen.BypassSettingsScreen(core, onBack, composer, updated);
                return Unit.INSTANCE;
            }
            default: {
                int updated = RecomposeScopeImplKt.updateChangedFlags(flags | 1);
                SectionContentKt.AboutScreen(core, onBack, composer, updated);
                return Unit.INSTANCE;
            }
        }
    }
}
