/*
 * Holds the progress of a suspended pollPairing call so the call can carry on where it stopped.
 * result takes the value the call resumed with, label the point it had reached, and pairingService
 * is the service whose pollPairing runs again.
 */
package pairing;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class PollPairingContinuation extends ContinuationImpl {

    public Object result;

    public int label;

    public HttpPairingService savedService;

    public final HttpPairingService pairingService;

    public PollPairingContinuation(HttpPairingService pairingService, ContinuationImpl continuation) {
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
