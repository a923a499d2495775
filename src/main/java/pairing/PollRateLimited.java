/*
 * Answer to a poll that must slow down, carrying the delay in seconds before the next poll.
 */
package pairing;

/**
 * Poll result holding a delay in seconds; equality uses only that value, and toString matches
 * CreateRateLimited's.
 */
public final class PollRateLimited implements PollResult {
    public final long retryAfterSec;

    public PollRateLimited(long retryAfterSec) {
        this.retryAfterSec = retryAfterSec;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof PollRateLimited)) {
            return false;
        }
        PollRateLimited that = (PollRateLimited) obj;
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
