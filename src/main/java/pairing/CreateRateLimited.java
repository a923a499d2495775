/*
 * Answer to a create request that was refused for now. retryAfterSec gives the wait before asking
 * for a code again.
 */
package pairing;

/**
 * Equality uses retryAfterSec only; toString prints "RateLimited", the same text PollRateLimited
 * prints, so log lines can't tell them apart.
 */
public final class CreateRateLimited implements PairingResult {
    public final long retryAfterSec;

    public CreateRateLimited(long retryAfterSec) {
        this.retryAfterSec = retryAfterSec;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof CreateRateLimited)) {
            return false;
        }
        CreateRateLimited that = (CreateRateLimited) obj;
        return retryAfterSec == that.retryAfterSec;
    }

    @Override
    public int hashCode() {
        // Hashes the same single field that equals compares, so two equal values always give the
        // same hash.
        return Long.hashCode(retryAfterSec);
    }

    @Override
    public String toString() {
        return "RateLimited(retryAfterSec=" + retryAfterSec + ")";
    }
}
