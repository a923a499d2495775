package app.vpn.ui;

import B.E0_2;
import X2.D_2;
import X2.v_2;
import androidx.compose.runtime.MutableState;
import app.heap.c_2;
import com.priravex.vpn.core.BypassApps;
import com.priravex.vpn.core.PriravexCore;
import com.priravex.vpn.core.PriravexRepository;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Click handler with three actions chosen by kind. The four-argument constructor always selects
 * the disconnect branch.
 */
public final class VpnActionTask implements Function0 {
    public final int kind;
    public final PriravexCore core;
    public final c_2 scope;
    public final MutableState state;
    public final PriravexRepository repository;

    public VpnActionTask(MutableState state, c_2 scope, PriravexCore core, PriravexRepository repository) {
        this.kind = 2;
        this.core = core;
        this.scope = scope;
        this.state = state;
        this.repository = repository;
    }

    public VpnActionTask(PriravexRepository repository, c_2 scope, MutableState state, PriravexCore core, int kind) {
        this.kind = kind;
        this.repository = repository;
        this.scope = scope;
        this.state = state;
        this.core = core;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0: {
                // Both settings branches go through applySettings and differ only in the transform
                // they pass.
                v_2 config = new v_2(23);
                BypassSettingsScreen.applySettings(repository, scope, state, core, config);
                return Unit.INSTANCE;
            }
            case 1: {
                // Function reference to BypassApps.reset, so applySettings can apply it like any
                // other transform.
                E0_2 resetRef = new E0_2(1, BypassApps.INSTANCE, BypassApps.class, "reset",
                    "reset(Lcom/priravex/vpn/core/AppSettings;)Lcom/priravex/vpn/core/AppSettings;", 0, 3);
                BypassSettingsScreen.applySettings(repository, scope, state, core, resetRef);
                return Unit.INSTANCE;
            }
            default: {
                // The flag is cleared first. If disconnect throws, the state is already false and
                // the removal task is never created.
                state.setValue(Boolean.FALSE);
                core.getVpn().disconnect();
                // Removal is built only after disconnect returns and is handed to the scope.
                // invoke does not wait for it.
                RemoveSubscriptionCoroutine task = new RemoveSubscriptionCoroutine(repository, null);
                D_2.s(scope, null, null, task, 3);
                return Unit.INSTANCE;
            }
        }
    }
}
