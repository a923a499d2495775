/*
 * Drives TvActivity under Robolectric from onboarding to the bypass apps screen, with two launcher
 * apps registered in the shadow package manager. runService hands the service intents the core
 * sends to one PriravexVpnService controller. tunFactory records the bypass list of every TUN
 * opened, so the test can see what reached the tunnel. After openBypassApps the compose clock
 * stops advancing on its own, which lets the test step past the apply delay. PriravexCore,
 * VpnFlows and tunFactory are process-wide, so setUp sets them, and tearDown stops the tunnel and
 * clears the core.
 */
package app.vpn.ui

import android.app.Activity
import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Looper
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToKeyAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performScrollToKey
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import app.tun.TunHandle
import app.tunnel.Connected
import app.tunnel.Disconnected
import app.tunnel.VpnFlows
import com.priravex.vpn.core.AndroidServiceLauncher
import com.priravex.vpn.core.PriravexCore
import com.priravex.vpn.tunnel.PriravexVpnService
import com.priravex.vpn.tv.TvActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.Config
import stubs.StubHttps
import stubs.SubscriptionPanel

/** The bypass apps screen, reached from Settings in TvActivity: listed apps, picks, the delayed apply reaching the tunnel. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television")
class BypassSettingsScreenTest {
    @get:Rule val compose = createAndroidComposeRule<TvActivity>()
    private val app: Application = RuntimeEnvironment.getApplication()
    /**
     * A getter, so each read sees the repository's current settings, not a copy taken at
     * construction.
     */
    private val settings get() = PriravexCore.get(app).repository.settings.value
    /** The bypass list of each TUN the service opened. */
    private val tunBypass = mutableListOf<List<String>>()
    /**
     * Null until runService starts the service; tearDown only stops a tunnel when it is set.
     */
    private var service: ServiceController<PriravexVpnService>? = null

    @Before
    fun setUp() {
        StubHttps.start()
        SubscriptionPanel.start()
        // Both apps get a launcher activity, which the bypass list needs in order to show them.
        installApp("com.example.player", "Player")
        installApp("ru.sberbankmobile", "Sber")
        // The lockdown test needs the flag off at start, and the flag is shared across tests.
        VpnFlows.lockdownEnabled.value = false
        // VpnService.Builder.establish() gives no interface off a device.
        PriravexVpnService.tunFactory = { DialerController { config -> tunBypass += config.bypass; TunHandle(100) {} } }
    }

    /** Stops the tunnel, and drops the process-wide core built on this test's app data. */
    @After
    fun tearDown() {
        if (service != null) {
            // The launcher sends a stop intent; runService delivers it and waits for Disconnected
            // before the controller is destroyed.
            AndroidServiceLauncher(app).stop()
            runService { VpnFlows.status.value == Disconnected }
            service!!.destroy()
        }
        // Clears the companion's instance field by reflection, so the next PriravexCore.get builds
        // a core on the next test's app data.
        PriravexCore.Companion::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(PriravexCore.Companion, null)
    }

    private fun installApp(pkg: String, label: String) {
        val pm = shadowOf(app.packageManager)
        pm.installPackage(PackageInfo().apply {
            packageName = pkg
            // uid 10100 keeps the package out of the system range, which InstalledAppsTest shows
            // is left out of the list.
            applicationInfo = ApplicationInfo().apply { packageName = pkg; uid = 10100; nonLocalizedLabel = label }
        })
        val main = ComponentName(pkg, "$pkg.Main")
        pm.addActivityIfNotPresent(main)
        // A MAIN intent filter with the launcher category, the kind of activity InstalledApps.load
        // lists.
        pm.addIntentFilterForActivity(main, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
    }

    /**
     * True when any node's text contains the string, whether or not it is on screen.
     */
    private fun shown(text: String) = compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty()

    private fun click(text: String) {
        compose.waitUntil(15_000) { shown(text) }
        // Clicks the node that both matches and has a click action, so plain text nodes with the
        // same words are skipped; the click goes through semantics, with no touch input.
        compose.onNode(hasText(text, substring = true) and hasClickAction()).performSemanticsAction(SemanticsActions.OnClick)
    }

    /** Imports the panel stand-in's link from Onboarding, then opens Settings and its bypass apps screen. */
    private fun openBypassApps(connected: Boolean) {
        compose.waitUntil(15_000) { shown("Welcome") }
        // The import link goes into the field tagged onb_input.
        compose.onNodeWithTag("onb_input").performTextInput("https://vpn-panel.example/connect/tv-demo")
        click("Continue")
        click("Import")
        if (connected) {
            // Connecting asks for VPN consent through an activity started for a result.
            click("Connect")
            // The system's VPN consent dialog, answered with OK.
            compose.activityRule.scenario.onActivity { activity ->
                shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_OK, null)
            }
            // The tunnel comes up only once runService hands the start intent to the service.
            runService { shown("Protected") }
        }
        click("Settings")
        click("The apps you pick")
        compose.waitUntil(15_000) { shown("Player") }
        // From here time moves only by advanceTimeBy, so the apply delay can be stepped in exact
        // amounts.
        compose.mainClock.autoAdvance = false
    }

    /** Hands each service intent that the core sent to the tunnel service, as the system does. */
    private fun runService(until: () -> Boolean) {
        // A 20 s wall-clock limit; check throws with the tunnel status in its message.
        val deadline = System.currentTimeMillis() + 20_000
        while (!until()) {
            check(System.currentTimeMillis() < deadline) { "timed out in ${VpnFlows.status.value}" }
            // Each started intent is taken once. The first one builds and creates the service, and
            // later ones reuse it through withIntent.
            shadowOf(app).nextStartedService?.let { intent ->
                service = (service?.withIntent(intent) ?: Robolectric.buildService(PriravexVpnService::class.java, intent).create())
                    .also { it.startCommand(0, 1) }
            }
            // Idling the main looper runs posted work, and the short sleep gives background
            // coroutines time to move.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    @Test
    fun picksReachTheSettingsAndAfterTheDelayTheTunnelAndClearEmptiesThem() {
        openBypassApps(connected = true)
        // Counts the TUNs opened by the connect, so later checks look only at new ones.
        val opened = tunBypass.size

        click("Player")
        click("Local apps preset")
        // Picks are written to the settings at once; only the tunnel update waits.
        compose.mainClock.advanceTimeBy(100)
        assertEquals(listOf("com.example.player"), settings.bypassApps)
        assertTrue(settings.bypassRuPreset)
        compose.onNode(hasScrollToKeyAction()).performScrollToKey("ru.sberbankmobile")
        // The preset's own package is marked on its row.
        compose.onNode(hasText("In the preset")).assertIsDisplayed()
        // The second change restarted the delay: nothing reaches the tunnel before it has passed.
        compose.mainClock.advanceTimeBy(1_000)
        // After 1,100 ms of compose time since the last change no service intent is queued. By
        // 1,700 ms one is, so the delay lies between the two.
        assertNull(shadowOf(app).peekNextStartedService())
        compose.mainClock.advanceTimeBy(600)
        // A new TUN must be opened and the tunnel must be connected again.
        runService { tunBypass.size > opened && VpnFlows.status.value is Connected }
        assertTrue(tunBypass.last().containsAll(listOf("com.example.player", "ru.sberbankmobile")))

        compose.onNode(hasScrollToKeyAction()).performScrollToKey("clear")
        click("Clear all")
        // 1,600 ms is longer than the delay measured above.
        compose.mainClock.advanceTimeBy(1_600)
        assertEquals(emptyList<String>(), settings.bypassApps)
        runService { tunBypass.size > opened + 1 }
        // Clear all empties the picks but leaves the preset on, so the preset's package still
        // reaches the tunnel while Player no longer does.
        assertTrue("com.example.player" !in tunBypass.last() && "ru.sberbankmobile" in tunBypass.last())
    }

    @Test
    fun warnsWhileTheSystemLockdownIsOn() {
        openBypassApps(connected = false)
        // No warning shows while the lockdown flag is off.
        assertTrue(!shown("Always-on"))
        VpnFlows.lockdownEnabled.value = true
        // With auto-advance off, the clock must move before the screen recomposes with the new
        // flag.
        compose.mainClock.advanceTimeBy(100)
        compose.onNode(hasText("Always-on", substring = true)).assertIsDisplayed()
    }
}
