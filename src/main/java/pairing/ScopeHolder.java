/*
 * Single process-wide coroutine scope on the IO dispatcher, built once during class
 * initialisation.
 */
package pairing;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.JobKt;

public final class ScopeHolder {

    public static final ScopeHolder INSTANCE = new ScopeHolder();

    public static final CoroutineScope scope;

    static {
        // A plain Job rather than a SupervisorJob, so one failing child cancels the scope and all
        // its other children.
        Job job = JobKt.Job(null);
        scope = CoroutineScopeKt.CoroutineScope(job.plus(Dispatchers.getIO()));
    }
}
