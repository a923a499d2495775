package pairing;

/**
 * Poll result holding a delay in seconds; equality uses only that value, and toString matches
 * RetryAfterState's.
 */
public final class RetryAfterTimer implements PollResult {
    public final long retryAfterSec;

    public RetryAfterTimer(long retryAfterSec) {
        this.retryAfterSec = retryAfterSec;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof RetryAfterTimer)) {
            return false;
        }
        RetryAfterTimer that = (RetryAfterTimer) obj;
        return retryAfterSec == that.retryAfterSec;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(retryAfterSec);
    }

    @Override
    public String toString() {
        return "RateLimited(retryAfterSec=" + retryAfterSec + ")";
    }
}
