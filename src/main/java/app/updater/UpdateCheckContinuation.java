/*
 * Coroutine continuation for UpdateCheckWorker.doWork. On resume it stores the resumed value, sets
 * the sign bit of resultState to mark re-entry, and calls doWork again with itself.
 */
package app.updater;

import com.priravex.vpn.updater.UpdateCheckWorker;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class UpdateCheckContinuation extends ContinuationImpl {
    public Object result;
    public int resultState;
    public final UpdateCheckWorker worker;

    public UpdateCheckContinuation(UpdateCheckWorker updateCheckWorker, ContinuationImpl continuation) {
        super(continuation);
        this.worker = updateCheckWorker;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.resultState |= Integer.MIN_VALUE;
        return this.worker.doWork(this);
    }
}
