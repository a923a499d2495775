package pairing;

/**
 * Equality uses retryAfterSec only; toString prints "RateLimited", the same text RetryAfterTimer
 * prints, so log lines can't tell them apart.
 */
public final class RetryAfterState implements PairingResult {
    public final long retryAfterSec;

    public RetryAfterState(long retryAfterSec) {
        this.retryAfterSec = retryAfterSec;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof RetryAfterState)) {
            return false;
        }
        RetryAfterState that = (RetryAfterState) obj;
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
