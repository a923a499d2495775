package app.updater;

public final class InstalledApp2 {
    public final String packageName;
    public final long versionCode;
    public final Flavor flavor;
    public final int sdkInt;

    /**
     * No argument is null-checked here, yet equals and hashCode dereference packageName and
     * flavor.
     */
    public InstalledApp2(String packageName, long versionCode, Flavor flavor, int sdkInt) {
        this.packageName = packageName;
        this.versionCode = versionCode;
        this.flavor = flavor;
        this.sdkInt = sdkInt;
    }

    @Override // java.lang.Object
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof InstalledApp2)) {
            return false;
        }
        InstalledApp2 installedApp2 = (InstalledApp2) obj;
        if (!this.packageName.equals(installedApp2.packageName)) {
            return false;
        }
        if (this.versionCode != installedApp2.versionCode) {
            return false;
        }
        // Identity comparison of flavor, which holds for enum-like constants.
        if (this.flavor != installedApp2.flavor) {
            return false;
        }
        return this.sdkInt == installedApp2.sdkInt;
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
