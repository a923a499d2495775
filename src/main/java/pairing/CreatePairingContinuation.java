/*
 * Holds the progress of a suspended createPairing call so the call can carry on where it stopped.
 * result takes the value the call resumed with, label the point it had reached, and pairingService
 * is the service whose createPairing runs again.
 */
package pairing;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class CreatePairingContinuation extends ContinuationImpl {

    public Object result;

    public int label;

    public HttpPairingService savedService;

    public final HttpPairingService pairingService;

    public CreatePairingContinuation(HttpPairingService pairingService, ContinuationImpl continuation) {
        super(continuation);
        this.pairingService = pairingService;
    }

    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Setting the sign bit of label marks a resume before createPairing is re-entered with
        // this continuation.
        this.label |= Integer.MIN_VALUE;
        return this.pairingService.createPairing(this);
    }
}
