package pairing;

import kotlin.collections.CollectionsKt;

import java.util.List;

public final class PairedSnapshot implements PairingSnapshot {
    public final String deviceId;

    public PairedSnapshot(String deviceId) {
        this.deviceId = deviceId;
    }

    @Override
    public List toSnapshotList() {
        // Two-element list tagged "paired"; toString never prints deviceId.
        return CollectionsKt.listOf(new String[]{"paired", deviceId});
    }

    @Override
    public String toString() {
        return "PairingSnapshot.Paired(<redacted>)";
    }
}
