package pairing;

import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

import java.util.List;

/**
 * Pairing code with its poll token, expiry (elapsedRealtime) and poll interval in seconds, all fixed at construction.
 */
public final class PairingCodeSnapshot implements PairingSnapshot {
    public final String code;
    public final String token;
    public final long expiresMs;
    public final long pollIntervalSeconds;

    public PairingCodeSnapshot(String code, String token, long expiresMs, long pollIntervalSeconds) {
        this.code = code;
        this.token = token;
        this.expiresMs = expiresMs;
        this.pollIntervalSeconds = pollIntervalSeconds;
    }

    @Override
    public List toSnapshotList() {
        // Five-element list tagged "code"; readers depend on this element order, so keep it
        // stable.
        return CollectionsKt.listOf("code", code, token, expiresMs, pollIntervalSeconds);
    }

    @Override
    public String toString() {
        // Only the first two characters of the code are shown.
        return "PairingSnapshot.Code(" + StringsKt.take(code, 2).concat("******") + ")";
    }
}
