package pairing;

/**
 * Poll result carrying the pairing id; toString hides it and comparison is by identity.
 */
public final class PairedSecret implements PollResult {
    public final String pairingId;

    public PairedSecret(String pairingId) {
        this.pairingId = pairingId;
    }

    @Override
    public String toString() {
        return "Paired(<redacted>)";
    }
}
