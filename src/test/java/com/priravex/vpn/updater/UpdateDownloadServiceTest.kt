/*
 * Checks that UpdateDownloadService mirrors the TV updater controller's Downloading state in a
 * progress notification, updates it at most once per 500 ms, and stops itself when the state
 * becomes Installing. The test writes states into the shared controller's state flow and lets the
 * service react by idling Robolectric's main looper, advancing the looper clock only where the
 * throttle must lapse.
 */
package com.priravex.vpn.updater

import android.app.NotificationManager
import androidx.test.core.app.ApplicationProvider
import app.updater.Downloading
import app.updater.Flavor
import app.updater.FlavorRelease
import app.updater.Installing
import app.updater.Updater
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class UpdateDownloadServiceTest {
    private val release = FlavorRelease(Flavor.TV, 5, "1.0.5", 26, 0, "0".repeat(64), 1000, arrayListOf("https://updates.example/a.apk"))

    @Test
    fun progressNotificationMovesAndTheServiceStopsAfterTheDownload() {
        // The same controller that the service observes; its state is set to 0 of 1000 before the
        // service starts.
        val controller = Updater.getOrCreateController(ApplicationProvider.getApplicationContext(), Flavor.TV)
        controller.state.value = Downloading(release, false, 0, 1000)
        val service = Robolectric.buildService(UpdateDownloadService::class.java).create().startCommand(0, 1).get()
        val notifications = shadowOf(service.getSystemService(NotificationManager::class.java))
        // Reads the progress extra of the notification that has this id.
        fun progress() = notifications.getNotification(49374).extras.getInt("android.progress")

        ShadowLooper.idleMainLooper()
        controller.state.value = Downloading(release, false, 500, 1000)
        ShadowLooper.idleMainLooper()
        assertEquals(0, progress()) // 50 % came within the 500 ms throttle
        // Moving the clock 600 ms ends the throttle window, so the next update gives 510 × 100 /
        // 1000 = 51.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS)
        controller.state.value = Downloading(release, false, 510, 1000)
        ShadowLooper.idleMainLooper()
        assertEquals(51, progress())
        controller.state.value = Downloading(release, false, 1000, 1000)
        // No time has passed since 51, yet 100 is expected: reaching the total is not held back by
        // the throttle.
        ShadowLooper.idleMainLooper()
        assertEquals(100, progress())

        controller.state.value = Installing(release, false)
        ShadowLooper.idleMainLooper()
        assertTrue(shadowOf(service).isStoppedBySelf)
    }
}
