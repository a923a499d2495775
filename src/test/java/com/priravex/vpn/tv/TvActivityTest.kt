/*
 * Drives TvActivity under Robolectric at a television screen size: onboarding import, link and
 * panel errors, connect and disconnect, server choice, settings, the kill switch and help, then a
 * launch from a VIEW intent. Every step waits on visible text through waitFor or click, because
 * the screens change only after the core's asynchronous work finishes. The tunnel service is never
 * started by the system here, so runService pops each intent the app started and hands it to a
 * service controller. Before each test the tun factory and the HTTPS handlers are set. After each
 * test dropCore clears the process-wide core, so the next test builds its own.
 */
package com.priravex.vpn.tv

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import app.config.RoutingMode
import app.tun.TunHandle
import app.vpn.ui.DialerController
import com.priravex.vpn.core.PriravexCore
import com.priravex.vpn.core.RealRepository
import com.priravex.vpn.core.createCore
import com.priravex.vpn.tunnel.PriravexVpnService
import java.net.InetAddress
import java.net.ServerSocket
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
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

/**
 * The link that importFromOnboarding and the VIEW-intent test import; both then expect a Frankfurt
 * server to exist.
 */
private const val LINK = "https://vpn-panel.example/connect/tv-demo"
/**
 * A getter, so every read returns the current test's Application rather than one held over from an
 * earlier test.
 */
private val app: Application get() = RuntimeEnvironment.getApplication()
/**
 * Looked up on each read, so a test never keeps a core that dropCore has already cleared.
 */
private val core get() = PriravexCore.get(app)

/** The core is process-wide: each test that starts TvActivity starts from its own app data with a new one. */
internal fun dropCore() {
    // Reflection on the companion's field named "instance"; if that field is renamed,
    // getDeclaredField throws NoSuchFieldException and every test's teardown fails.
    PriravexCore.Companion::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(PriravexCore.Companion, null)
}

/** The screens' jobs through TvActivity, with the subscription panel's stand-in running. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television")
class TvActivityTest {
    @get:Rule val compose = createAndroidComposeRule<TvActivity>()

    /**
     * Runs after the activity has started, so these must only be in place before the first import
     * or connect; waitFor's polling covers the gap.
     */
    @Before fun stubs() {
        // VpnService.Builder.establish() gives no interface off a device.
        PriravexVpnService.tunFactory = { DialerController { TunHandle(100) {} } }
        StubHttps.start()
        // Registers the panel's paths again on the shared server, replacing any handler an earlier
        // test left there.
        SubscriptionPanel.start()
    }

    @After fun after() = dropCore()

    /**
     * Polls for up to 15 s and throws if no node ever contains the text; a substring match lets
     * "Frankfurt" find a longer row label.
     */
    private fun waitFor(text: String) = compose.waitUntil(15_000) {
        compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty()
    }

    // The node's own click action, so that a button below the fold is reached too.
    private fun click(text: String) {
        waitFor(text)
        // The node must be unique: click("Import") works while the title "Import subscription" is
        // shown only because that title has no click action.
        compose.onNode(hasText(text, substring = true) and hasClickAction()).performSemanticsAction(SemanticsActions.OnClick)
    }

    private fun importFromOnboarding() {
        waitFor("Welcome")
        compose.onNodeWithTag("onb_input").performTextInput(LINK)
        // Continue checks the link and opens the import screen; Import then fetches the server
        // list from the panel.
        click("Continue")
        waitFor("Import subscription")
        click("Import")
        waitFor("Frankfurt")
    }

    @Test fun aLinkImportedFromOnboardingLandsOnHomeWithItsServer() {
        importFromOnboarding()
        // Home offers Connect only after the imported servers are listed.
        waitFor("Connect")
    }

    @Test fun anEmptyOrBadLinkShowsItsError() {
        // The first Continue runs with the field still empty.
        click("Continue")
        waitFor("This link cannot be imported.")
        compose.onNodeWithTag("onb_input").performTextInput("https://elsewhere.example/api/sub/x")
        click("Continue")
        waitFor("This link cannot be imported.")
        // Neither bad link may get as far as the import screen.
        assertEquals(0, compose.onAllNodes(hasText("Import subscription")).fetchSemanticsNodes().size)
    }

    @Test fun aPanelsErrorStatusOrEmptyAnswerShowsItsError() {
        // The second pass needs onb_input on screen again after the first error, and
        // performTextReplacement clears the first pass's link from it.
        for ((id, error) in listOf("missing" to "could not be read.", "empty" to "sent an empty response.")) {
            compose.onNodeWithTag("onb_input").performTextReplacement("https://vpn-panel.example/connect/$id")
            click("Continue")
            waitFor("Import subscription")
            click("Import")
            waitFor(error)
        }
    }

    // Hands each service intent that the core sent to the tunnel service, as the system does.
    private fun runService(until: String) {
        // Built from the first started intent and reused through withIntent, so stop requests
        // reach the same running service.
        var service: ServiceController<PriravexVpnService>? = null
        compose.waitUntil(15_000) {
            // nextStartedService removes the intent it returns, so each intent is delivered once;
            // this runs on every poll of waitUntil until the text appears.
            shadowOf(app).nextStartedService?.let { intent ->
                service = (service?.withIntent(intent) ?: Robolectric.buildService(PriravexVpnService::class.java, intent).create())
                    .also { it.startCommand(0, 1) }
            }
            compose.onAllNodes(hasText(until)).fetchSemanticsNodes().isNotEmpty()
        }
    }

    // Connect, with the system's VPN consent dialog answered with OK.
    private fun connect() {
        click("Connect")
        compose.activityRule.scenario.onActivity { activity ->
            val consent = shadowOf(activity).nextStartedActivityForResult
            // The consent request is popped from the activity's shadow and answered with RESULT_OK
            // and no data.
            shadowOf(activity).receiveResult(consent.intent, Activity.RESULT_OK, null)
        }
    }

    @Test fun connectReachesConnectedAndDisconnectDisconnected() {
        importFromOnboarding()
        connect()
        runService("Protected")
        click("Disconnect")
        // Disconnect sends another service intent, so the service must be run again to reach the
        // disconnected state.
        runService("Not connected")
    }

    @Test fun onServersPickingAServerSelectsItAndLatenciesShow() {
        importFromOnboarding()
        click("Frankfurt")
        waitFor("Servers")
        // Frankfurt's port answers TLS: its row shows the measured latency.
        waitFor(" ms")
        click("Amsterdam")
        waitFor("Settings")
        // The !! throws if no server is selected at all.
        assertTrue(core.repository.selectedServerId.value!!.endsWith("Amsterdam"))
    }

    @Test fun onSettingsARoutingChangeIsAppliedAndRemovingTheSubscriptionReturnsToOnboarding() {
        importFromOnboarding()
        click("Settings")
        click("All traffic")
        // "All traffic" must be stored as RoutingMode.proxy; waiting on the repository checks the
        // stored change and not just the screen.
        compose.waitUntil(5_000) { core.repository.settings.value.routingMode == RoutingMode.proxy }
        click("Deactivate")
        // Deactivate asks for confirmation, and Remove confirms it.
        click("Remove")
        waitFor("Welcome")
        assertTrue(core.repository.servers.value.isEmpty())
    }

    @Test fun onSettingsTheKillSwitchIsStoredAndKeepsAFailedConnectBlocked() {
        importFromOnboarding()
        click("Settings")
        click("Kill switch")
        waitFor("Traffic stays blocked")
        // A second core, built with createCore and fully loaded, reads the settings from storage,
        // so this checks the saved value rather than the live core's memory.
        assertTrue(runBlocking { createCore(app).repository.also { (it as RealRepository).awaitLoaded() } }.settings.value.killSwitch)
        click("Back")
        // The core can't open its local inbound, so the start fails.
        ServerSocket(8500, 1, InetAddress.getLoopbackAddress()).use {
            connect()
            runService("The VPN is off and traffic is blocked.")
            click("Stop blocking")
            runService("Not connected")
            // Stopping the blocked state must not leave a loading indicator behind.
            assertEquals(0, compose.onAllNodes(hasText("Loading…")).fetchSemanticsNodes().size)
        }
    }

    @Test fun supportOpensAndBackReturns() {
        click("Help")
        waitFor("t.me/example_bot")
        click("Back")
        waitFor("Welcome")
    }
}

/** A VIEW intent with a link opens the import screen, which imports it and finishes. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television")
class TvActivityViewTest {
    /**
     * This rule launches no activity, so the test can launch TvActivity itself with its own
     * intent.
     */
    @get:Rule val compose = createEmptyComposeRule()

    @After fun after() = dropCore()

    @Test fun aViewIntentWithALinkImportsItAndFinishes() {
        StubHttps.start()
        SubscriptionPanel.start()
        // setClass targets TvActivity directly, so the launch does not depend on intent filter
        // resolution.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(LINK)).setClass(app, TvActivity::class.java)
        ActivityScenario.launch<TvActivity>(intent).use { scenario ->
            lateinit var activity: TvActivity
            scenario.onActivity { activity = it }
            compose.waitUntil(15_000) { compose.onAllNodes(hasText("Import") and hasClickAction()).fetchSemanticsNodes().isNotEmpty() }
            compose.onNode(hasText("Import") and hasClickAction()).performSemanticsAction(SemanticsActions.OnClick)
            // The import screen is expected to finish the activity by itself after importing.
            compose.waitUntil(15_000) { activity.isFinishing }
        }
        // Read after the scenario has closed, from the same process-wide core that the activity
        // imported into.
        assertTrue(core.repository.servers.value.isNotEmpty())
    }
}
