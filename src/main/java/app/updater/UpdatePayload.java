/*
 * Immutable result of UpdatePayloadParser.parsePayload: schema, channel, issue time in epoch
 * seconds, package name, the per-flavor releases and the release notes. Equality checks every
 * field, testing the cheap scalar and string fields first, and compares the two maps as maps.
 */
package app.updater;

import java.util.LinkedHashMap;

/** A parsed, signature-verified update payload. */
public final class UpdatePayload {

    public final int schema;
    public final String channel;
    public final long issuedAtEpochSec;
    public final String packageName;
    /**
     * Maps Flavor to FlavorRelease and holds only the registry flavors that appeared in the
     * payload, in registry order.
     */
    public final LinkedHashMap flavors;
    /**
     * Maps note key to text. The parser keeps only string notes whose key is 2 to 8 characters
     * long, cut to 1000 characters.
     */
    public final LinkedHashMap notes;

    public UpdatePayload(int schema, String channel, long issuedAtEpochSec, String packageName, LinkedHashMap flavors, LinkedHashMap notes) {
        this.schema = schema;
        this.channel = channel;
        this.issuedAtEpochSec = issuedAtEpochSec;
        this.packageName = packageName;
        this.flavors = flavors;
        this.notes = notes;
    }

    @Override // java.lang.Object
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof UpdatePayload)) {
            return false;
        }
        UpdatePayload updatePayload = (UpdatePayload) obj;
        if (this.schema == updatePayload.schema && this.channel.equals(updatePayload.channel)) {
            return this.issuedAtEpochSec == updatePayload.issuedAtEpochSec && this.packageName.equals(updatePayload.packageName) && this.flavors.equals(updatePayload.flavors) && this.notes.equals(updatePayload.notes);
        }
        return false;
    }

    @Override // java.lang.Object
    public final int hashCode() {
        int result = (Integer.hashCode(this.schema) * 31 + this.channel.hashCode()) * 31;
        result = (result + Long.hashCode(this.issuedAtEpochSec)) * 31;
        result = (result + this.packageName.hashCode()) * 31;
        // A LinkedHashMap hash is the sum of its entry hashes, so insertion order does not change
        // the result, which matches map equality.
        result = (this.flavors.hashCode() + result) * 31;
        return this.notes.hashCode() + result;
    }

    @Override // java.lang.Object
    public final String toString() {
        return "UpdatePayload(schema=" + this.schema + ", channel=" + this.channel + ", issuedAtEpochSec="
                + this.issuedAtEpochSec + ", packageName=" + this.packageName + ", flavors=" + this.flavors
                + ", notes=" + this.notes + ")";
    }
}
