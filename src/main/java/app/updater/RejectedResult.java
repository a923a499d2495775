/*
 * Update status for a rejected update, holding the reason and whether the rejection is permanent.
 */
package app.updater;

public final class RejectedResult implements UpdateStatus {

    public final RejectReason reason;
    public final boolean permanent;

    public RejectedResult(RejectReason rejectReason) {
        this.reason = rejectReason;
        // Only FlavorMissing and DeviceTooOld count as permanent; every other reason leaves
        // permanent false.
        this.permanent = rejectReason == RejectReason.FlavorMissing || rejectReason == RejectReason.DeviceTooOld;
    }

    @Override // app.updater.UpdateStatus
    public final boolean isPermanent() {
        return this.permanent;
    }

    @Override // java.lang.Object
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Comparing reason alone is enough, because permanent is derived from it.
        return (obj instanceof RejectedResult) && this.reason == ((RejectedResult) obj).reason;
    }

    @Override // java.lang.Object
    public final int hashCode() {
        return this.reason.hashCode();
    }

    @Override // java.lang.Object
    public final String toString() {
        return "Rejected(error=" + this.reason + ")";
    }
}
