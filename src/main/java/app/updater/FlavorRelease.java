/*
 * Immutable record of one flavor's release as read from a verified payload: version, minimum SDK,
 * minimum supported version, content hash, size and download URLs.
 * UpdatePayloadParser.parsePayload builds one for each flavor that passes its checks and stores it
 * keyed by that flavor. Equality compares every field.
 */
package app.updater;

import java.util.ArrayList;

/**
 * One flavor's release record.
 *
 * @param bytes the signed download size.
 */
public final class FlavorRelease {

    /**
     * Compared by identity in equals, so both sides must hold the same Flavor instance, which the
     * parser takes from Flavor.registry.
     */
    public final Flavor flavor;
    public final long versionCode;
    public final String versionName;
    public final int minSdk;
    /**
     * As built by the parser, lies between 0 and versionCode inclusive, and is 0 when the payload
     * omits it.
     */
    public final long minSupportedVersionCode;
    /**
     * The parser admits only 64 lowercase hex characters here.
     */
    public final String sha256;
    /**
     * The parser admits 1 to 536870912 (512 MiB).
     */
    public final long bytes;
    /**
     * Holds 1 to 8 URL strings in payload order, each accepted by FontUtils.isAllowedUrl.
     */
    public final ArrayList urls;

    public FlavorRelease(Flavor flavor, long versionCode, String versionName, int minSdk, long minSupportedVersionCode, String sha256, long bytes, ArrayList urls) {
        this.flavor = flavor;
        this.versionCode = versionCode;
        this.versionName = versionName;
        this.minSdk = minSdk;
        this.minSupportedVersionCode = minSupportedVersionCode;
        this.sha256 = sha256;
        this.bytes = bytes;
        this.urls = urls;
    }

    @Override // java.lang.Object
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof FlavorRelease)) {
            return false;
        }
        FlavorRelease flavorRelease = (FlavorRelease) obj;
        return this.flavor == flavorRelease.flavor && this.versionCode == flavorRelease.versionCode && this.versionName.equals(flavorRelease.versionName) && this.minSdk == flavorRelease.minSdk && this.minSupportedVersionCode == flavorRelease.minSupportedVersionCode && this.sha256.equals(flavorRelease.sha256) && this.bytes == flavorRelease.bytes && this.urls.equals(flavorRelease.urls);
    }

    @Override // java.lang.Object
    public final int hashCode() {
        // Chained 31-multiplier hash in field order, with urls added last and no final multiply.
        int result = (this.flavor.hashCode() * 31 + Long.hashCode(this.versionCode)) * 31;
        result = (result + this.versionName.hashCode()) * 31;
        result = (result + Integer.hashCode(this.minSdk)) * 31;
        result = (result + Long.hashCode(this.minSupportedVersionCode)) * 31;
        result = (result + this.sha256.hashCode()) * 31;
        result = (result + Long.hashCode(this.bytes)) * 31;
        return this.urls.hashCode() + result;
    }

    @Override // java.lang.Object
    public final String toString() {
        return "FlavorRelease(flavor=" + this.flavor + ", versionCode=" + this.versionCode + ", versionName="
                + this.versionName + ", minSdk=" + this.minSdk + ", minSupportedVersionCode="
                + this.minSupportedVersionCode + ", sha256=" + this.sha256 + ", bytes=" + this.bytes
                + ", urls=" + this.urls + ")";
    }
}
