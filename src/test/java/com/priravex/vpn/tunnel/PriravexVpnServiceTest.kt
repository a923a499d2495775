/*
 * Runs the tunnel through a core from createCore, with pump acting for the system. pump idles the
 * main looper, hands every started service intent to one PriravexVpnService controller with a
 * rising startId, and destroys the service once it stops itself. tunFactory returns handles that
 * count open TUNs, and LibXray exposes its running flag, config and DNS. Tests can therefore check
 * both the core's TunnelState and what was passed to LibXray. setUp imports a subscription before
 * each test, and tearDown disconnects and pumps until no service is left.
 */
package com.priravex.vpn.tunnel

import android.app.Application
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.LinkProperties
import android.net.NetworkCapabilities
import android.net.VpnService
import android.os.Looper
import app.config.RoutingMode
import app.tun.TunHandle
import app.tunnel.Disconnected
import app.tunnel.VpnFlows
import app.vpn.ui.DialerController
import com.priravex.vpn.R
import com.priravex.vpn.core.PriravexCore
import com.priravex.vpn.core.RealRepository
import com.priravex.vpn.core.TunnelState
import com.priravex.vpn.core.createCore
import java.io.File
import java.net.InetAddress
import java.net.ServerSocket
import java.time.Duration
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import libXray.LibXray
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.shadows.ShadowNetworkCapabilities
import stubs.SubscriptionPanel

/** The tunnel through the core that createCore wires, with the service driven as the system drives it. */
@RunWith(RobolectricTestRunner::class)
class PriravexVpnServiceTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    /**
     * Built in setUp after the panel starts, so it sees the imported subscription.
     */
    private lateinit var core: PriravexCore
    private val repository get() = core.repository as RealRepository
    private val state get() = core.vpn.state.value
    /**
     * Null whenever no service is running. pump sets it on the first intent and clears it when the
     * service stops itself.
     */
    private var service: ServiceController<PriravexVpnService>? = null
    /**
     * The number of TUNs open now: the factory adds one per handle, and each handle's close
     * callback takes one away.
     */
    private var openTuns = 0
    /**
     * Rises with each delivered intent, as the system's start ids do.
     */
    private var startId = 0

    @Before
    fun setUp() {
        // VpnFlows is process-wide, so the status an earlier test left behind is reset.
        VpnFlows.publish(Disconnected)
        // The TUN seam: VpnService.Builder.establish() gives no interface off a device.
        PriravexVpnService.tunFactory = { DialerController { TunHandle(100 + openTuns++) { openTuns-- } } }
        SubscriptionPanel.dir = File("stubs/panel")
        SubscriptionPanel.start()
        // A new core for every test, unlike PriravexCore.get.
        core = createCore(app)
        runBlocking {
            // The import needs the stored state loaded first, and connect needs a server.
            repository.awaitLoaded()
            repository.importSubscription("https://vpn-panel.example/connect/tv-demo")
        }
    }

    @After
    fun tearDown() {
        core.vpn.disconnect()
        // Waits until the service is destroyed, so no service or TUN carries over into the next
        // test.
        pump { state == TunnelState.Disconnected && service == null }
    }

    /**
     * Runs the main looper and hands each service intent that the core sent to the service, as the
     * system does (a service that stopped itself is destroyed), until [until] holds.
     */
    private fun pump(until: () -> Boolean) {
        // A 15 s wall-clock limit; check throws with the current state.
        val deadline = System.currentTimeMillis() + 15_000
        while (!until()) {
            check(System.currentTimeMillis() < deadline) { "timed out in $state" }
            // Posted work runs before intents are looked for, so any intent it sends goes out in
            // the same pass.
            shadowOf(Looper.getMainLooper()).idle()
            shadowOf(app).nextStartedService?.let { intent ->
                val controller = service?.withIntent(intent)
                    ?: Robolectric.buildService(PriravexVpnService::class.java, intent).create().also { service = it }
                // Delivers the intent to onStartCommand with a new startId.
                controller.startCommand(0, ++startId)
            }
            // A self-stopped service is destroyed and forgotten, so the next intent builds a new
            // one, as the system would.
            service?.takeIf { shadowOf(it.get()).isStoppedBySelf }?.let { it.destroy(); service = null }
            Thread.sleep(5)
        }
    }

    private fun notificationText(): String? {
        val manager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The EXTRA_TEXT of the last posted notification, or null when there is none.
        return shadowOf(manager).allNotifications.lastOrNull()?.extras?.getCharSequence("android.text")?.toString()
    }

    /**
     * Throws unless LibXray holds a config with exactly one outbound tagged proxy.
     */
    private fun proxyOutbound(): JsonObject = LibXray.config!!["outbounds"]!!.jsonArray.map { it.jsonObject }
        .single { it["tag"]!!.jsonPrimitive.content == "proxy" }

    @Test
    fun connectRunsTheCoreOnTheSelectedServerAndDisconnectStopsTheService() {
        // Read before connect, to compare with the server the tunnel reports.
        val server = repository.effectiveServer()!!
        core.vpn.connect()
        pump { state is TunnelState.Connected }
        assertEquals(server.id, (state as TunnelState.Connected).serverId)
        assertTrue(LibXray.running)
        // The proxy outbound names the selected server's host.
        assertTrue(proxyOutbound().toString().contains("de-frankfurt.example"))
        // The notification is checked by its text, formatted with the server's name.
        pump { notificationText() == app.getString(R.string.tunnel_notif_connected_to, server.name) }

        core.vpn.disconnect()
        pump { state == TunnelState.Disconnected && service == null }
        assertFalse(LibXray.running)
        // The TUN was closed on disconnect.
        assertEquals(0, openTuns)
    }

    @Test
    fun theSystemsAlwaysOnStartRunsTheStoredSession() {
        core.vpn.connect()
        pump { state is TunnelState.Connected }
        // The config the session ran with; the always-on start must reuse it.
        val stored = LibXray.config
        core.vpn.disconnect()
        pump { state == TunnelState.Disconnected && service == null }
        // An intent with the VpnService action starts the service directly, without going through
        // the core.
        app.startService(Intent(VpnService.SERVICE_INTERFACE).setClass(app, PriravexVpnService::class.java))
        pump { state is TunnelState.Connected }
        assertTrue(LibXray.running)
        // The same config as the stored session.
        assertEquals(stored, LibXray.config)
    }

    @Test
    fun aFailedStartStaysBlockedWithTheKillSwitchUntilStopped() {
        // The core can't open its local inbound, so the start fails.
        ServerSocket(8500, 1, InetAddress.getLoopbackAddress()).use {
            // With the kill switch on, a failed start keeps the service and its TUN.
            repository.updateSettings { it.copy(killSwitch = true) }
            core.vpn.connect()
            // The failure state carries the blocked key.
            pump { state == TunnelState.Failed("error.tunnel.blocked") }
            pump { notificationText() == app.getString(R.string.tunnel_notif_blocked) }
            // One TUN stays open to hold back traffic.
            assertEquals(1, openTuns)
            assertNotNull(service)

            core.vpn.disconnect()
            pump { state == TunnelState.Disconnected && service == null }
            // Disconnect clears the blocking flag along with the TUN.
            assertFalse(VpnFlows.killSwitchBlocking.value)
            assertEquals(0, openTuns)

            // Without the kill switch the failed start ends the service.
            repository.updateSettings { it.copy(killSwitch = false) }
            core.vpn.connect()
            // Without the kill switch, the failure key is xray_start and the service ends.
            pump { state == TunnelState.Failed("error.tunnel.xray_start") && service == null }
            assertEquals(0, openTuns)
        }
    }

    @Test
    fun failedHealthChecksReconnect() {
        core.vpn.connect()
        pump { state is TunnelState.Connected }
        val first = state
        val seen = mutableSetOf<Any>()
        // Makes the health checks against LibXray fail.
        LibXray.stall()
        // Two failed checks, 30 s apart, then a reconnect after 1 s.
        repeat(70 * 4) {
            // Moves the main looper's clock forward, and the checks' timing follows it.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250))
            Thread.sleep(5)
            // Records every state seen, because Connecting may last only between two steps.
            seen += state
        }
        assertTrue(TunnelState.Connecting in seen)
        pump { state is TunnelState.Connected }
        // The reconnect gives a different Connected state.
        assertNotEquals(first, state)
        assertTrue(LibXray.running)
    }

    @Test
    fun aSettingsChangeIsAppliedToTheLiveTunnel() {
        core.vpn.connect()
        pump { state is TunnelState.Connected }
        val before = LibXray.config
        repository.updateSettings { it.copy(routingMode = RoutingMode.proxy) }
        // The change reaches the live tunnel only through applySettings.
        core.vpn.applySettings()
        // Waits for a new config while the tunnel is connected.
        pump { state is TunnelState.Connected && LibXray.config != before }
        assertTrue(LibXray.running)
        // Exactly one TUN is open after the change.
        assertEquals(1, openTuns)
    }

    @Test
    fun theUnderlyingNetworksDnsServerReachesTheCore() {
        core.vpn.connect()
        pump { state is TunnelState.Connected }
        // A network of the given transport with the internet and validated capabilities.
        fun caps(transport: Int) = ShadowNetworkCapabilities.newInstance().also { c ->
            shadowOf(c).addTransportType(transport)
            shadowOf(c).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            shadowOf(c).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        }
        fun dns(vararg servers: String) = LinkProperties().apply { setDnsServers(servers.map(InetAddress::getByName)) }
        val cell = ShadowNetwork.newInstance(71)
        val wifi = ShadowNetwork.newInstance(72)
        val manager = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // The service registers exactly one network callback.
        val callback = shadowOf(manager).networkCallbacks.single()
        callback.onCapabilitiesChanged(cell, caps(NetworkCapabilities.TRANSPORT_CELLULAR))
        callback.onLinkPropertiesChanged(cell, dns("10.71.0.1"))
        // The network's DNS server is passed on with port 53. The asserts run with no pump, so the
        // value is set during the callback itself.
        assertEquals("10.71.0.1:53", LibXray.dns)
        // A non-cellular network wins; its IPv6 server is skipped.
        callback.onCapabilitiesChanged(wifi, caps(NetworkCapabilities.TRANSPORT_WIFI))
        // The IPv6 server comes first, yet the IPv4 one is used.
        callback.onLinkPropertiesChanged(wifi, dns("fd00::53", "10.72.0.1"))
        assertEquals("10.72.0.1:53", LibXray.dns)
        callback.onLost(wifi)
        // Losing the WiFi network falls back to the cellular DNS server.
        assertEquals("10.71.0.1:53", LibXray.dns)
    }
}
