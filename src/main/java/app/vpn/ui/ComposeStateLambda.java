/*
 * Restart callback that redraws the update status card with the captured flags. Both kind branches
 * make the same call, so kind does not change what is drawn.
 */
package app.vpn.ui;

import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.runtime.Composer;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class ComposeStateLambda implements Function2 {
    public final int kind;
    public final int flags;

    public ComposeStateLambda(int flags, int kind) {
        this.kind = kind;
        this.flags = flags;
    }

    @Override
    public final Object invoke(Object composerObj, Object changedObj) {
        int kind = this.kind;
        Composer composer = (Composer) composerObj;
        ((Integer) changedObj).intValue();
        switch (kind) {
            case 0:
                // Bit 0 of the captured flags is set before updateChangedFlags, so 2 becomes 3.
                // The changed value passed to invoke is only unboxed.
                UpdateScreenKt.UpdateStatusCard(composer, RecomposeScopeImplKt.updateChangedFlags(flags | 1));
                return Unit.INSTANCE;
            default:
                UpdateScreenKt.UpdateStatusCard(composer, RecomposeScopeImplKt.updateChangedFlags(flags | 1));
                return Unit.INSTANCE;
        }
    }
}
