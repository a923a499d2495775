/*
 * Decides whether a verified payload offers an update to the installed build. Checks run in a
 * fixed order: package, issuance time, flavor entry, minimum SDK, then versionCode. The first
 * check that fails gives a RejectedResult.
 */
package app.updater

/** The policy's answer for a verified payload; a permanent one ends the check until the next interval. */
interface UpdateStatus {
    val isPermanent: Boolean
}

enum class RejectReason { WrongPackage, Rollback, FlavorMissing, DeviceTooOld }

object UpdatePolicy {
    /** [lastAcceptedIssuedAt] is the issuance time (epoch seconds) of the newest offer accepted so far. */
    fun decide(payload: UpdatePayload, installed: InstalledBuild, lastAcceptedIssuedAt: Long?): UpdateStatus {
        if (payload.packageName != installed.packageName) return RejectedResult(RejectReason.WrongPackage)
        // An envelope issued before the last accepted one is an old offer played back.
        if (lastAcceptedIssuedAt != null && payload.issuedAtEpochSec < lastAcceptedIssuedAt) {
            // Only strictly older offers are rejected: an offer with the same issuance time as the
            // last accepted one passes.
            return RejectedResult(RejectReason.Rollback)
        }
        val release = payload.flavors[installed.flavor] as? FlavorRelease
            ?: return RejectedResult(RejectReason.FlavorMissing)
        if (installed.sdkInt < release.minSdk) return RejectedResult(RejectReason.DeviceTooOld)
        if (release.versionCode <= installed.versionCode) return UpToDateIssued(payload.issuedAtEpochSec)
        // Forced when the installed build is below minSupportedVersionCode: installed 40 with a
        // minimum of 42 gives true, while installed 42 gives false.
        return AvailableResult(release, installed.versionCode < release.minSupportedVersionCode, payload.issuedAtEpochSec)
    }
}
