package pairing;

/**
 * No equals override, so comparison is by identity; toString hides subscriptionUrl.
 */
public final class PairedState implements ConnectionState {
    public final String subscriptionUrl;

    public PairedState(String subscriptionUrl) {
        this.subscriptionUrl = subscriptionUrl;
    }

    @Override
    public String toString() {
        return "Paired(<redacted>)";
    }
}
