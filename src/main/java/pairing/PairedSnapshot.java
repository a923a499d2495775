/*
 * Pairing snapshot for the paired outcome, holding the subscription URL. It keeps identity
 * equality, so two snapshots with the same URL are not equal.
 */
package pairing;

import kotlin.collections.CollectionsKt;

import java.util.List;

public final class PairedSnapshot implements PairingSnapshot {
    /**
     * Not checked for null; listOf keeps a null entry as is.
     */
    public final String subscriptionUrl;

    public PairedSnapshot(String subscriptionUrl) {
        this.subscriptionUrl = subscriptionUrl;
    }

    @Override
    public List toSnapshotList() {
        // Two-element list tagged "paired"; toString never prints subscriptionUrl.
        return CollectionsKt.listOf(new String[]{"paired", subscriptionUrl});
    }

    @Override
    public String toString() {
        return "PairingSnapshot.Paired(<redacted>)";
    }
}
