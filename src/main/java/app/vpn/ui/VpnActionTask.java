/*
 * Action with three behaviours chosen by kind. Kind 0 flips the bypassRuPreset flag in the app
 * settings, and kind 1 applies BypassApps.reset. Any other value, including the 2 fixed by the
 * first constructor, sets the state to false, disconnects the VPN and launches
 * RemoveSubscriptionCoroutine. The two settings changes are passed as functions to
 * BypassSettingsScreen.applySettings with the repository, scope, state and core.
 */
package app.vpn.ui;

import androidx.compose.runtime.MutableState;
import com.priravex.vpn.core.AppSettings;
import com.priravex.vpn.core.BypassApps;
import com.priravex.vpn.core.PriravexCore;
import com.priravex.vpn.core.PriravexRepository;
import kotlin.Unit;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;

public final class VpnActionTask implements Function0<Unit> {
    public final int kind;
    public final PriravexCore core;
    public final CoroutineScope scope;
    public final MutableState state;
    public final PriravexRepository repository;

    /**
     * Fixes kind 2, so invoke always takes the disconnect branch.
     */
    public VpnActionTask(MutableState state, CoroutineScope scope, PriravexCore core, PriravexRepository repository) {
        this.kind = 2;
        this.core = core;
        this.scope = scope;
        this.state = state;
        this.repository = repository;
    }

    public VpnActionTask(PriravexRepository repository, CoroutineScope scope, MutableState state, PriravexCore core, int kind) {
        this.kind = kind;
        this.repository = repository;
        this.scope = scope;
        this.state = state;
        this.core = core;
    }

    @Override
    public final Unit invoke() {
        switch (kind) {
            case 0: {
                // copy keeps every other field as read and only negates bypassRuPreset, so true
                // becomes false. The function runs later inside applySettings, not here.
                Function1<AppSettings, AppSettings> config = s -> s.copy(s.getRoutingMode(), s.getKillSwitch(), s.getAdvanced(),
                    s.getDirectSites(), s.getAutoServer(), s.getBypassApps(), !s.getBypassRuPreset());
                BypassSettingsScreen.applySettings(repository, scope, state, core, config);
                return Unit.INSTANCE;
            }
            case 1: {
                // The method reference is passed as the settings transform, so applySettings
                // decides when reset runs.
                Function1<AppSettings, AppSettings> resetRef = BypassApps.INSTANCE::reset;
                BypassSettingsScreen.applySettings(repository, scope, state, core, resetRef);
                return Unit.INSTANCE;
            }
            default: {
                // The state is set to false before the disconnect. The coroutine is launched only
                // after disconnect returns, so if disconnect throws, nothing is launched.
                state.setValue(Boolean.FALSE);
                core.getVpn().disconnect();
                RemoveSubscriptionCoroutine task = new RemoveSubscriptionCoroutine(repository);
                // The coroutine runs in the given scope with no extra context and the default
                // start. It is scheduled, and this method returns without waiting for it.
                BuildersKt.launch(scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, task);
                return Unit.INSTANCE;
            }
        }
    }
}
