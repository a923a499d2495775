/*
 * Registers packages in the shadow package manager with different launcher categories, uids,
 * shared user ids and labels, plus this app's own package. It then checks which of them
 * InstalledApps.load returns and in what order. Only plain user apps with a launcher or leanback
 * launcher activity are expected.
 */
package com.priravex.vpn.core

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class InstalledAppsTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    /**
     * uid defaults to 10100, and a null sharedUser means no shared user id.
     */
    private fun install(pkg: String, label: String, category: String, uid: Int = 10100, sharedUser: String? = null) {
        val pm = shadowOf(app.packageManager)
        pm.installPackage(PackageInfo().apply {
            packageName = pkg
            sharedUserId = sharedUser
            applicationInfo = ApplicationInfo().apply { packageName = pkg; this.uid = uid; nonLocalizedLabel = label }
        })
        val main = ComponentName(pkg, "$pkg.Main")
        pm.addActivityIfNotPresent(main)
        pm.addIntentFilterForActivity(main, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(category) })
    }

    @Test
    fun listsLauncherAndLeanbackAppsByLabelLessOwnSystemAndSharedUserApps() {
        // Leanback launcher apps are listed like launcher ones.
        install("com.example.tv", "tv player", Intent.CATEGORY_LEANBACK_LAUNCHER)
        install("com.example.alpha", "Alpha", Intent.CATEGORY_LAUNCHER)
        // A blank label falls back to the package name.
        install("com.example.nolabel", " ", Intent.CATEGORY_LAUNCHER)
        // uid 1000 is Android's system uid, so this app is left out.
        install("com.example.system", "System", Intent.CATEGORY_LAUNCHER, uid = 1000)
        // A shared user id keeps the app out of the list.
        install("com.example.shared", "Shared", Intent.CATEGORY_LAUNCHER, sharedUser = "com.example.uid")
        // The app never lists itself.
        install(app.packageName, "Own", Intent.CATEGORY_LAUNCHER)

        assertEquals(
            listOf("com.example.alpha" to "Alpha", "com.example.nolabel" to "com.example.nolabel", "com.example.tv" to "tv player"),
            InstalledApps.load(app).map { it.packageName to it.label },
        )
    }
}
