/*
 * Restart callback shared by four composable screens. Kind 0 redraws the flavor label, 1 the
 * pairing screen, 2 the server list, and any other value the app content. Three constructors fill
 * the generic arg and extra fields, and invoke casts them back to the types its branch expects.
 * Each kind must therefore be built with matching objects, or the casts throw.
 */
package app.vpn.ui;

import androidx.compose.runtime.Composer;
import com.priravex.vpn.core.PriravexCore;
import com.priravex.vpn.core.PriravexRepository;
import com.priravex.vpn.core.VpnController;
import M.d_2;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import label.FlavorLabelKt;
import pairing.PairingApi;
import resources.ResourcesKt;

public final class ScreenContentLambda implements Function2 {
    public final int kind;
    public final Object extra;
    public final Object arg;
    public final Function0 onChange;
    public final int flags;

    /**
     * Sets kind 3, which reaches the default branch. There extra must be the core and arg the
     * string passed to AppContent.
     */
    public ScreenContentLambda(PriravexCore extra, String arg, Function0 onChange, int flags) {
        this.kind = 3;
        this.extra = extra;
        this.arg = arg;
        this.onChange = onChange;
        this.flags = flags;
    }

    /**
     * Sets kind 1, so arg holds the import view model and extra the pairing API for PairingScreen.
     */
    public ScreenContentLambda(ImportViewModel arg, Function0 onChange, PairingApi extra, int flags) {
        this.kind = 1;
        this.arg = arg;
        this.onChange = onChange;
        this.extra = extra;
        this.flags = flags;
    }

    /**
     * General form used when kind is given directly. For kind 0, arg must be a String and extra a
     * Function1. For kind 2, arg must be a PriravexRepository and extra a VpnController.
     */
    public ScreenContentLambda(Object arg, Object extra, Function0 onChange, int flags, int kind) {
        this.kind = kind;
        this.arg = arg;
        this.extra = extra;
        this.onChange = onChange;
        this.flags = flags;
    }

    @Override
    public final Object invoke(Object composerObj, Object changedObj) {
        int kind = this.kind;
        Composer composer = (Composer) composerObj;
        Integer changed = (Integer) changedObj;
        switch (kind) {
            case 0: {
                changed.intValue();
                // Bit 0 of the captured flags is forced on before d_2.S, so 8 becomes 9. The
                // changed value passed to invoke is only unboxed.
                int updated = d_2.S(flags | 1);
                FlavorLabelKt.FlavorLabel((String) arg, (Function1) extra, onChange, composer, updated);
                return Unit.INSTANCE;
            }
            case 1: {
                changed.getClass();
                int updated = d_2.S(flags | 1);
                Function0 onChange = this.onChange;
                PairingApi extra = (PairingApi) this.extra;
                ResourcesKt.PairingScreen((ImportViewModel) arg, onChange, extra, composer, updated);
                return Unit.INSTANCE;
            }
            case 2: {
                changed.intValue();
                int updated = d_2.S(flags | 1);
                VpnScreens.ServerListScreen((PriravexRepository) arg, (VpnController) this.extra, this.onChange, composer, updated);
                return Unit.INSTANCE;
            }
            default: {
                changed.intValue();
                int updated = d_2.S(flags | 1);
                // Here extra, not arg, supplies the first argument. This is the reverse of the
                // FlavorLabel branch.
                ImportScreens.AppContent((PriravexCore) this.extra, (String) arg, this.onChange, composer, updated);
                return Unit.INSTANCE;
            }
        }
    }
}
