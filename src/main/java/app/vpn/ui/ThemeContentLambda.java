/*
 * Restart callback for two composables. Kinds 0 to 3 redraw UpdatePrompt with the captured o_2 and
 * enabled flag, and kind 4 restarts the theme wrapper around a Function2 content. extraFlags is
 * always passed unchanged, while flags is reworked only in the UpdatePrompt branches.
 */
package app.vpn.ui;

import M.d_2;
import Y.o_2;
import androidx.compose.runtime.Composer;
import com.priravex.vpn.core.ui.theme.ThemeKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class ThemeContentLambda implements Function2 {
    public final int kind;
    public final Object content;
    public final boolean enabled;
    public final int flags;
    public final int extraFlags;

    /**
     * content holds an o_2 for kinds 0 to 3. It is typed Object so the theme constructor can reuse
     * the same field for a Function2.
     */
    public ThemeContentLambda(o_2 modifier, boolean enabled, int flags, int extraFlags, int kind) {
        this.kind = kind;
        this.content = modifier;
        this.enabled = enabled;
        this.flags = flags;
        this.extraFlags = extraFlags;
    }

    /**
     * Fixes kind 4, so invoke takes the default branch. Any kind above 3 behaves the same way.
     */
    public ThemeContentLambda(boolean enabled, Function2 content, int flags, int extraFlags) {
        this.kind = 4;
        this.enabled = enabled;
        this.content = content;
        this.flags = flags;
        this.extraFlags = extraFlags;
    }

    @Override
    public final Object invoke(Object composerObj, Object changedObj) {
        switch (kind) {
            case 0: {
                Composer composer = (Composer) composerObj;
                ((Integer) changedObj).intValue();
                // Bit 0 is forced on before d_2.S, so flags 0 becomes 1. extraFlags skips this
                // step.
                int updated = d_2.S(flags | 1);
                UpdateScreenKt.UpdatePrompt((o_2) content, enabled, composer, updated, extraFlags);
                return Unit.INSTANCE;
            }
            case 1: {
                Composer composer = (Composer) composerObj;
                ((Integer) changedObj).intValue();
                int updated = d_2.S(flags | 1);
                UpdateScreenKt.UpdatePrompt((o_2) content, enabled, composer, updated, extraFlags);
                return Unit.INSTANCE;
            }
            case 2: {
                Composer composer = (Composer) composerObj;
                ((Integer) changedObj).intValue();
                int updated = d_2.S(flags | 1);
                UpdateScreenKt.UpdatePrompt((o_2) content, enabled, composer, updated, extraFlags);
                return Unit.INSTANCE;
            }
            case 3: {
                Composer composer = (Composer) composerObj;
                ((Integer) changedObj).intValue();
                int updated = d_2.S(flags | 1);
                UpdateScreenKt.UpdatePrompt((o_2) content, enabled, composer, updated, extraFlags);
                return Unit.INSTANCE;
            }
            default: {
                Composer composer = (Composer) composerObj;
                // Unlike the other branches, this one uses the caller's changed value and passes
                // it on with the untouched flags. restartPriravexTheme's return value becomes this
                // call's result.
                int changed = (Integer) changedObj;
                int flags = this.flags;
                int extraFlags = this.extraFlags;
                return ThemeKt.restartPriravexTheme(enabled, (Function2) content, flags, extraFlags, composer, changed);
            }
        }
    }
}
