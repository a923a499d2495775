/*
 * Update status meaning up to date, tagged with an issuedAt value. It reports itself as permanent
 * unconditionally, and its equality and hash depend on issuedAt alone.
 */
package app.updater;

public final class UpToDateIssued implements UpdateStatus {

    public final long issuedAt;

    public UpToDateIssued(long issuedAt) {
        this.issuedAt = issuedAt;
    }

    @Override // app.updater.UpdateStatus
    public final boolean isPermanent() {
        // Unlike RejectedResult, no case here makes the status non-permanent.
        return true;
    }

    @Override // java.lang.Object
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof UpToDateIssued)) {
            return false;
        }
        return this.issuedAt == ((UpToDateIssued) obj).issuedAt;
    }

    @Override // java.lang.Object
    public final int hashCode() {
        long value = this.issuedAt;
        // XOR-folds the 64-bit value to 32 bits, the same result Long.hashCode gives.
        return (int) (value ^ (value >>> 32));
    }

    @Override // java.lang.Object
    public final String toString() {
        return "UpToDate(issuedAt=" + this.issuedAt + ")";
    }
}
