package pairing;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class PollingContinuation extends ContinuationImpl {

    public Object result;

    public int label;

    public LoginPoller poller;

    public int attempt;

    public int index;

    public int count;

    public final LoginPoller owner;

    public PollingContinuation(LoginPoller owner, ContinuationImpl continuation) {
        super(continuation);
        this.owner = owner;
    }

    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Setting the sign bit of label marks this call as a resume before connect is re-entered
        // with this continuation.
        this.label |= Integer.MIN_VALUE;
        return this.owner.connect(0, null, 0L, this);
    }
}
