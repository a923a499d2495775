package sdkversion

import android.os.Build
import android.os.ext.SdkExtensions

/**
 * SDK level checks.
 */
internal object VersionCompat {
    /**
     * Runs once, on first access to this object. SdkExtensions.getExtensionVersion is called only on API 30
     * and up.
     */
    init {
        if (Build.VERSION.SDK_INT >= 30) SdkExtensions.getExtensionVersion(30)
        if (Build.VERSION.SDK_INT >= 30) SdkExtensions.getExtensionVersion(31)
        if (Build.VERSION.SDK_INT >= 30) SdkExtensions.getExtensionVersion(33)
        if (Build.VERSION.SDK_INT >= 30) {
            SdkExtensions.getExtensionVersion(1000000)
        }
    }

    fun isVanillaIceCreamOrLater(): Boolean {
        // API 35 and up, or an API 34 preview build whose codename
        // sorts at or after VanillaIceCream.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            return true
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            val codeName = android.os.Build.VERSION.CODENAME
            // "REL" marks a release build, so it is not a preview and falls through to false.
            if (codeName != "REL") {
                // Both sides are uppercased with Locale.ROOT, so the device locale cannot change
                // the ordering.
                if (codeName.uppercase(java.util.Locale.ROOT) >=
                    "VanillaIceCream".uppercase(java.util.Locale.ROOT)
                ) {
                    return true
                }
            }
        }
        return false
    }
}
