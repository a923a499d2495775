/*
 * Coroutine continuation for UpdateChecker.checkForUpdate. On resume it stores the resumed value,
 * sets the sign bit of resultState to mark re-entry, and calls checkForUpdate again with false and
 * itself.
 */
package app.updater;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ProbeContinuation extends ContinuationImpl {
    public Object result;
    public int resultState;
    public final UpdateChecker checker;
    public UpdateChecker owner;

    public ProbeContinuation(UpdateChecker updateChecker, ContinuationImpl continuation) {
        super(continuation);
        this.checker = updateChecker;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.resultState |= Integer.MIN_VALUE;
        return this.checker.checkForUpdate(false, this);
    }
}
