package pairing;

/**
 * Poll result carrying the subscription URL; toString hides it and comparison is by identity.
 */
public final class PairedSecret implements PollResult {
    public final String subscriptionUrl;

    public PairedSecret(String subscriptionUrl) {
        this.subscriptionUrl = subscriptionUrl;
    }

    @Override
    public String toString() {
        return "Paired(<redacted>)";
    }
}
