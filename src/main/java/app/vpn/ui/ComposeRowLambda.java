/*
 * Restart callback that redraws one of two composables. One is the LazyFactory.buildList
 * composable for an o_2 owner and an a_2 value. The other is the back-stack content for a
 * StateStore and a BackStack. The constructor used fixes kind, and invoke casts owner and onClick
 * back to the matching types.
 */
package app.vpn.ui;

import M.d_2;
import U.a_2;
import Y.o_2;
import androidx.compose.runtime.Composer;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import widgets.LazyFactory;

/**
 * Owner and onClick are stored as Object so both shapes share one class. Kind 0 comes from the
 * o_2/a_2 constructor and kind 1 from the StateStore/BackStack constructor.
 */
public final class ComposeRowLambda implements Function2 {
    public final int kind;
    public final Object owner;
    public final Object onClick;
    public final int flags;

    public ComposeRowLambda(o_2 owner, a_2 onClick, int flags) {
        this.kind = 0;
        // These reads make sure the holder class is initialized.
        a_2 alignment1 = VerifyOutcome.DEFAULT;
        a_2 alignment2 = VerifyOutcome.DEFAULT;
        a_2 alignment3 = VerifyOutcome.DEFAULT;
        this.owner = owner;
        this.onClick = onClick;
        this.flags = flags;
    }

    /**
     * Kind 1 sends invoke to the default branch, which expects exactly these two types back.
     */
    public ComposeRowLambda(StateStore owner, BackStack onClick, int flags) {
        this.kind = 1;
        this.owner = owner;
        this.onClick = onClick;
        this.flags = flags;
    }

    @Override
    public final Object invoke(Object composerObj, Object changedObj) {
        Unit unit = Unit.INSTANCE;
        Object onClick = this.onClick;
        Object owner = this.owner;
        int flags = this.flags;
        int kind = this.kind;
        Composer composer = (Composer) composerObj;
        Integer changed = (Integer) changedObj;
        switch (kind) {
            case 0: {
                changed.getClass();
                // Bit 0 of the captured flags is always set before the value goes through d_2.S,
                // so 6 becomes 7.
                int updated = d_2.S(flags | 1);
                a_2 alignment2 = VerifyOutcome.DEFAULT;
                a_2 alignment3 = VerifyOutcome.DEFAULT;
                a_2 alignment4 = VerifyOutcome.DEFAULT;
                a_2 alignment = (a_2) onClick;
                // These casts rely on the kind-0 constructor having stored an o_2 and an a_2.
                LazyFactory.buildList((o_2) owner, alignment, composer, updated);
                return unit;
            }
            default: {
                changed.intValue();
                int updated = d_2.S(flags | 1);
                // Any kind other than 0 lands here. Owner and onClick must hold a StateStore and a
                // BackStack, or the casts throw.
                ImportScreens.BackStackContent((StateStore) owner, (BackStack) onClick, composer, updated);
                return unit;
            }
        }
    }
}
