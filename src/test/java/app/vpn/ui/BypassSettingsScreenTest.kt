package app.vpn.ui

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasScrollToKeyAction
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToKey
import androidx.test.core.app.ActivityScenario
import app.config.Server
import app.config.ServerListParser
import app.config.Subscription
import app.tun.TunHandle
import app.tunnel.Connected
import app.tunnel.Disconnected
import app.tunnel.VpnFlows
import app.vpn.state.MetaKey
import app.vpn.state.RepositoryProvider
import com.priravex.vpn.core.PriravexCore
import com.priravex.vpn.core.createCore
import com.priravex.vpn.tunnel.PriravexVpnService
import config.SubscriptionStatus
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import com.priravex.vpn.core.AndroidServiceLauncher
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

/** The bypass apps screen over the app's core: listed apps, picks, the delayed apply reaching the tunnel. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television")
class BypassSettingsScreenTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val app: Application = RuntimeEnvironment.getApplication()
    /** The bypass list of each TUN the service opened. */
    private val tunBypass = mutableListOf<List<String>>()
    private var service: ServiceController<PriravexVpnService>? = null

    @Before
    fun setUp() {
        installApp("com.example.player", "Player")
        installApp("ru.sberbankmobile", "Sber")
        VpnFlows.publish(Disconnected)
        VpnFlows.lockdownEnabled.value = false
        PriravexVpnService.tunFactory = { DialerController { config -> tunBypass += config.bypass; TunHandle(100) {} } }
    }

    private fun installApp(pkg: String, label: String) {
        val pm = shadowOf(app.packageManager)
        pm.installPackage(PackageInfo().apply {
            packageName = pkg
            applicationInfo = ApplicationInfo().apply { packageName = pkg; uid = 10100; nonLocalizedLabel = label }
        })
        val main = ComponentName(pkg, "$pkg.Main")
        pm.addActivityIfNotPresent(main)
        pm.addIntentFilterForActivity(main, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
    }

    private fun show(core: PriravexCore) {
        shadowOf(app.packageManager).addActivityIfNotPresent(ComponentName(app, ComponentActivity::class.java))
        ActivityScenario.launch(ComponentActivity::class.java).onActivity { it.setContent { Content(core) {} } }
        compose.waitUntil(5_000) { compose.onAllNodesWithText("Player").fetchSemanticsNodes().isNotEmpty() }
        compose.mainClock.autoAdvance = false
    }

    /** A stored subscription with one server, as an earlier import leaves it. */
    private fun storeSubscription() = runBlocking {
        val server: Server = ServerListParser.parseShareLinks(
            "vless://0b8c8f6e-3c61-4c1e-9c42-2f1a3b5c7d90@fra.example:443?security=tls&sni=fra.example#Frankfurt",
        ).first.single()
        val store = RepositoryProvider.get(app)
        store.put(MetaKey.SubscriptionUrl, "https://vpn-panel.example/api/sub/tv-demo")
        store.put(MetaKey.Subscription, Json.encodeToString(Subscription.serializer(),
            Subscription(SubscriptionStatus.active, listOf(server), null, 1L, null)))
    }

    @After
    fun stopTunnel() {
        if (service == null) return
        AndroidServiceLauncher(app).stop()
        deliver { VpnFlows.status.value == Disconnected }
        service!!.destroy()
    }

    /** Waits for the controller's start or stop of the tunnel service and delivers it, as the system does. */
    private fun deliver(until: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 20_000
        var intent: Intent? = null
        while (intent == null) {
            check(System.currentTimeMillis() < deadline) { "no service intent" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
            intent = shadowOf(app).nextStartedService
        }
        val controller = service?.withIntent(intent)
            ?: Robolectric.buildService(PriravexVpnService::class.java, intent).create().also { service = it }
        controller.startCommand(0, 1)
        while (!until()) {
            check(System.currentTimeMillis() < deadline) { "timed out in ${VpnFlows.status.value}" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    private fun restartTunnel() = deliver { VpnFlows.status.value is Connected }

    @Test
    fun picksReachTheSettingsAndAfterTheDelayTheTunnelAndClearEmptiesThem() {
        storeSubscription()
        val core = createCore(app)
        VpnFlows.publish(Connected(1L))
        show(core)

        compose.onNodeWithText("Player").performClick()
        compose.onNodeWithText("Local apps preset").performClick()
        compose.mainClock.advanceTimeBy(100)
        assertEquals(listOf("com.example.player"), core.repository.settings.value.bypassApps)
        assertTrue(core.repository.settings.value.bypassRuPreset)
        compose.onNode(hasScrollToKeyAction()).performScrollToKey("ru.sberbankmobile")
        compose.onNodeWithText("In the preset").assertIsDisplayed()
        // The second change restarted the delay: nothing reaches the tunnel before it has passed.
        compose.mainClock.advanceTimeBy(1_000)
        assertNull(shadowOf(app).peekNextStartedService())
        compose.mainClock.advanceTimeBy(600)
        restartTunnel()
        assertTrue(tunBypass.last().containsAll(listOf("com.example.player", "ru.sberbankmobile")))

        compose.onNode(hasScrollToKeyAction()).performScrollToKey("clear")
        compose.onNodeWithText("Clear all").performClick()
        compose.mainClock.advanceTimeBy(1_600)
        assertEquals(emptyList<String>(), core.repository.settings.value.bypassApps)
        restartTunnel()
        assertTrue("com.example.player" !in tunBypass.last() && "ru.sberbankmobile" in tunBypass.last())
    }

    @Test
    fun warnsWhileTheSystemLockdownIsOn() {
        show(createCore(app))
        assertTrue(compose.onAllNodesWithText("Always-on", substring = true).fetchSemanticsNodes().isEmpty())
        VpnFlows.lockdownEnabled.value = true
        compose.mainClock.advanceTimeBy(100)
        compose.onNodeWithText("Always-on", substring = true).assertIsDisplayed()
    }
}
