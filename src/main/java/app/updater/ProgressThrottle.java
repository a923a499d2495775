/*
 * Mutable state for throttling progress updates: the time of the last notice, starting at 0, and
 * the last percent, starting at -1 so that even a first percent of 0 differs from it.
 */
package app.updater;

public final class ProgressThrottle {
    /**
     * lastPercent starts at -1, not 0. The throttle interval is fixed at 500 ms.
     */
    public long lastNotifiedMs;
    public final long intervalMs = 500L;
    public int lastPercent = -1;

    public ProgressThrottle() {
    }
}
