package pairing;

/**
 * Wraps a PairingCode as a PairingState; comparison is by identity.
 */
public final class WrapperState implements PairingResult {
    public final PairingCode state;

    public WrapperState(PairingCode pairingCode) {
        this.state = pairingCode;
    }
}
