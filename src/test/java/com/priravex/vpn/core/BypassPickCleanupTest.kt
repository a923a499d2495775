/*
 * Checks that bypass picks of removed packages are dropped, in two ways: when
 * PackageRemovedReceiver gets the removal broadcast, and when a new core prunes at start. Packages
 * exist only in the shadow package manager, and picks live in the repository's settings.
 * awaitPicks polls those settings while idling the main looper. The core is a process-wide
 * singleton, so dropCore clears it before and after each test and each test builds its own.
 */
package com.priravex.vpn.core

import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.net.Uri
import android.os.Looper
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Picks of packages that leave the device are dropped: on the removal broadcast, and at start. */
@RunWith(RobolectricTestRunner::class)
class BypassPickCleanupTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    /** The core is process-wide: this test's one is built on its own app data and dropped after. */
    @Before @After
    fun dropCore() {
        // Sets the companion's instance field to null by reflection, so the next PriravexCore.get
        // builds a fresh core.
        PriravexCore.Companion::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(PriravexCore.Companion, null)
    }

    private fun install(vararg packages: String) =
        packages.forEach { pkg -> shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = pkg }) }

    /**
     * Polls for up to 5 s; on timeout the final assertEquals reports the picks actually held.
     */
    private fun awaitPicks(core: PriravexCore, expected: List<String>) {
        val deadline = System.currentTimeMillis() + 5_000
        while (core.repository.settings.value.bypassApps != expected && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertEquals(expected, core.repository.settings.value.bypassApps)
    }

    @Test
    fun theRemovalBroadcastDropsThePickOfTheRemovedPackage() {
        install("com.example.gone", "com.example.kept")
        val core = PriravexCore.get(app)
        // The start's prune has read the (empty) picks by now, so only the receiver can drop one.
        runBlocking { (core.repository as RealRepository).awaitLoaded() }
        Thread.sleep(50)
        core.repository.updateSettings { it.copy(bypassApps = listOf("com.example.gone", "com.example.kept")) }
        // The package is removed from the package manager before the broadcast, as on a device
        // when FULLY_REMOVED is sent.
        shadowOf(app.packageManager).removePackage("com.example.gone")

        // Delivered to the receivers that the manifest declares for it, as the system does.
        val removed = Intent(Intent.ACTION_PACKAGE_FULLY_REMOVED, Uri.parse("package:com.example.gone"))
        // Finds the receivers the manifest registers for this action and package scheme.
        val receivers = app.packageManager.queryBroadcastReceivers(removed, 0)
        // Exactly one receiver handles this broadcast.
        assertEquals(listOf(PackageRemovedReceiver::class.java.name), receivers.map { it.activityInfo.name })
        // Builds each receiver with its no-argument constructor and calls onReceive directly with
        // the removal intent.
        receivers.forEach { (Class.forName(it.activityInfo.name).getDeclaredConstructor().newInstance() as BroadcastReceiver).onReceive(app, removed) }
        awaitPicks(core, listOf("com.example.kept"))
    }

    @Test
    fun startDropsThePicksOfPackagesNoLongerInstalled() {
        install("com.example.kept")
        // The picks are written straight to the settings preferences before any core exists.
        // commit is synchronous, so they are stored when the core starts.
        app.getSharedPreferences("priravex_settings", Context.MODE_PRIVATE).edit()
            .putString("bypass_apps", """["com.example.gone","com.example.kept"]""").commit()
        // createCore builds the core directly, and its start prune must remove the uninstalled
        // pick.
        awaitPicks(createCore(app), listOf("com.example.kept"))
    }
}
