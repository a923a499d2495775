/*
 * Result of a create request that succeeded, carrying the new pairing code.
 */
package pairing;

/**
 * Wraps a PairingCode as a PairingResult; comparison is by identity.
 */
public final class CodeCreated implements PairingResult {
    public final PairingCode pairingCode;

    public CodeCreated(PairingCode pairingCode) {
        this.pairingCode = pairingCode;
    }
}
