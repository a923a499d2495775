package app.updater;

public final class BackoffState {
    /**
     * attemptCount starts at -1, not 0. The base delay is fixed at 500 ms.
     */
    public long lastAttemptMs;
    public final long baseDelayMs = 500L;
    public int attemptCount = -1;

    public BackoffState() {
    }
}
