package pairing;

import continuations.ContinuationBase;

public final class PollingContinuation extends ContinuationBase {

    public Object result;

    public int label;

    public LoginPoller poller;

    public int attempt;

    public int index;

    public int count;

    public final LoginPoller owner;

    public PollingContinuation(LoginPoller serviceHelper, ContinuationBase continuation) {
        super(continuation);
        this.owner = serviceHelper;
    }

    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Setting the sign bit of label marks this call as a resume before runLoop is re-entered
        // with this continuation.
        this.label |= Integer.MIN_VALUE;
        return this.owner.runLoop(0, null, 0L, this);
    }
}
