package pairing;

import app.heap.CoroutineScope;
import app.vpn.config.CoroutineLauncher;
import app.vpn.config.Dispatchers;
import app.vpn.config.JobHandle;
import dispatch.CoroutineDispatcher;
import dispatch.CoroutineDispatchers;
import support.DeleteIconCache;

public final class ScopeHolder {

    public static final ScopeHolder INSTANCE = new ScopeHolder();

    public static final CoroutineScope scope;

    static {
        JobHandle job = CoroutineLauncher.createJob();
        CoroutineDispatcher dispatcher = Dispatchers.DEFAULT;
        // Built once, when the class loads, from a new job plus the IO dispatcher.
        scope = CoroutineLauncher.createScope(DeleteIconCache.plus(job, CoroutineDispatchers.IO));
    }
}
