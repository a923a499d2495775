/*
 * Connection problem value for rate limiting, holding one long untilMs. Equality, hash and text
 * all derive from that single field.
 */
package pairing;

import app.vpn.ui.pairing.ConnectionProblemState;

public final class RateLimitedState implements ConnectionProblemState {
    public final long untilMs;

    public RateLimitedState(long untilMs) {
        this.untilMs = untilMs;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof RateLimitedState)) {
            return false;
        }
        RateLimitedState that = (RateLimitedState) obj;
        return untilMs == that.untilMs;
    }

    @Override
    public int hashCode() {
        // Long.hashCode XORs the high and low 32 bits, so 5000 hashes to 5.
        return Long.hashCode(untilMs);
    }

    @Override
    public String toString() {
        return "RateLimited(untilMs=" + untilMs + ")";
    }
}
