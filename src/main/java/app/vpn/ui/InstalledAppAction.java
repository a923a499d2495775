/*
 * Click action for one installed app. It wraps the app in an AppTask and hands that task to
 * BypassSettingsScreen.applySettings, along with the repository, scope, pending-job state and
 * core.
 */
package app.vpn.ui;

import androidx.compose.runtime.MutableState;
import com.priravex.vpn.core.PriravexCore;
import com.priravex.vpn.core.PriravexRepository;
import com.priravex.vpn.core.InstalledApp;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlinx.coroutines.CoroutineScope;
import tasks.AppTask;

public final class InstalledAppAction implements Function0<Unit> {
    public final InstalledApp app;
    public final PriravexRepository repository;
    public final CoroutineScope scope;
    /**
     * Passed unchanged to applySettings. This action itself never reads or writes it.
     */
    public final MutableState pendingJob;
    public final PriravexCore core;

    public InstalledAppAction(InstalledApp app, PriravexRepository repository, CoroutineScope scope, MutableState pendingJob, PriravexCore core) {
        this.app = app;
        this.repository = repository;
        this.scope = scope;
        this.pendingJob = pendingJob;
        this.core = core;
    }

    @Override
    public final Unit invoke() {
        // A new AppTask is built on every click, with 2 as its first argument and the captured app
        // as its second.
        AppTask task = new AppTask(2, app);
        BypassSettingsScreen.applySettings(repository, scope, pendingJob, core, task);
        return Unit.INSTANCE;
    }
}
