/*
 * Download outcome for when no attempt succeeded. It carries only the attempt list, so two
 * failures are equal exactly when their lists hold equal elements in the same order.
 */
package app.updater;

import java.util.ArrayList;

public final class FailedAttempts implements DownloadResult {

    public final ArrayList attempts;

    public FailedAttempts(ArrayList attempts) {
        this.attempts = attempts;
    }

    @Override // java.lang.Object
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        return (obj instanceof FailedAttempts) && this.attempts.equals(((FailedAttempts) obj).attempts);
    }

    @Override // java.lang.Object
    public final int hashCode() {
        // Consistent with equals, because equal lists give equal hashes.
        return this.attempts.hashCode();
    }

    @Override // java.lang.Object
    public final String toString() {
        return "Failed(attempts=" + this.attempts + ")";
    }
}
