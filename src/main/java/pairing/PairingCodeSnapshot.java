package pairing;

import collections.CollectionBuilders;
import format.Strings;
import text.Nothing;
import text.StringUtil;

import java.util.List;

/**
 * Pairing code with its hash and creation and expiry times, all fixed at construction.
 */
public final class PairingCodeSnapshot implements PairingSnapshot {
    public final String code;
    public final String hash;
    public final long createdMs;
    public final long expiresMs;

    public PairingCodeSnapshot(String code, String hash, long createdMs, long expiresMs) {
        this.code = code;
        this.hash = hash;
        this.createdMs = createdMs;
        this.expiresMs = expiresMs;
    }

    @Override
    public List toSnapshotList() {
        // Five-element list tagged "code"; readers depend on this element order, so keep it
        // stable.
        return CollectionBuilders.listOf("code", code, hash, createdMs, expiresMs);
    }

    @Override
    public String toString() {
        Nothing pattern = PairingPatterns.codePattern;
        // Only the first two characters of the code are shown.
        return Strings.concat("PairingSnapshot.Code(", StringUtil.take(2, code).concat("******"), ")");
    }
}
