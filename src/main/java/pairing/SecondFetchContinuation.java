package pairing;

import continuations.ContinuationBase;

public final class SecondFetchContinuation extends ContinuationBase {

    public Object result;

    public int label;

    public HttpPairingService savedService;

    public final HttpPairingService pairingService;

    public SecondFetchContinuation(HttpPairingService pairingService, ContinuationBase continuation) {
        super(continuation);
        this.pairingService = pairingService;
    }

    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        // Re-enters pollPairing with null as its first argument; the sign bit on label marks this
        // call as a resume.
        return this.pairingService.pollPairing(null, this);
    }
}
