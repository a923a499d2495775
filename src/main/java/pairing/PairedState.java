package pairing;

/**
 * No equals override, so comparison is by identity; toString hides pairingId.
 */
public final class PairedState implements ConnectionState {
    public final String pairingId;

    public PairedState(String pairingId) {
        this.pairingId = pairingId;
    }

    @Override
    public String toString() {
        return "Paired(<redacted>)";
    }
}
