/*
 * Value object describing the build installed on this device. UpdatePolicy.decide compares its
 * packageName with the payload's, uses flavor to pick the release, and checks sdkInt against
 * minSdk and versionCode against the release's codes. equals, hashCode and toString are written by
 * hand over all four fields.
 */
package app.updater;

public final class InstalledBuild {
    public final String packageName;
    /**
     * Compared with release.versionCode: an equal or higher value counts as up to date, and a
     * value below minSupportedVersionCode makes the update forced.
     */
    public final long versionCode;
    public final Flavor flavor;
    /**
     * Compared with release.minSdk; a value below it rejects the offer as DeviceTooOld.
     */
    public final int sdkInt;

    /**
     * No argument is null-checked here, yet equals and hashCode dereference packageName and
     * flavor.
     */
    public InstalledBuild(String packageName, long versionCode, Flavor flavor, int sdkInt) {
        this.packageName = packageName;
        this.versionCode = versionCode;
        this.flavor = flavor;
        this.sdkInt = sdkInt;
    }

    @Override // java.lang.Object
    public final boolean equals(Object obj) {
        // The same reference is equal at once; any object that is not an InstalledBuild, null
        // included, is unequal.
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof InstalledBuild)) {
            return false;
        }
        InstalledBuild other = (InstalledBuild) obj;
        if (!this.packageName.equals(other.packageName)) {
            return false;
        }
        if (this.versionCode != other.versionCode) {
            return false;
        }
        // Identity comparison of flavor, which holds for enum-like constants.
        if (this.flavor != other.flavor) {
            return false;
        }
        return this.sdkInt == other.sdkInt;
    }

    @Override // java.lang.Object
    public final int hashCode() {
        // Combines the same four fields that equals compares, with the usual 31 multiplier, so
        // equal objects hash alike.
        int result = (this.packageName.hashCode() * 31 + Long.hashCode(this.versionCode)) * 31;
        result = (this.flavor.hashCode() + result) * 31;
        return Integer.hashCode(this.sdkInt) + result;
    }

    @Override // java.lang.Object
    public final String toString() {
        // The printed name is "InstalledApp", not the class name.
        return "InstalledApp(packageName=" + this.packageName + ", versionCode=" + this.versionCode
                + ", flavor=" + this.flavor + ", sdkInt=" + this.sdkInt + ")";
    }
}
