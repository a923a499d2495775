package com.priravex.vpn.tunnel

import android.app.Application
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.LinkProperties
import android.net.NetworkCapabilities
import android.os.Looper
import app.config.AdvancedSettings
import app.config.ProxyConfigBuilder
import app.config.RoutingMode
import app.config.RoutingRules
import app.config.ServerListParser
import app.tun.TunHandle
import app.tunnel.Connected
import app.tunnel.Connecting
import app.tunnel.Disconnected
import app.tunnel.ServerConfig
import app.tunnel.TunnelFailure
import app.tunnel.VpnFlows
import app.vpn.state.MetaKey
import app.vpn.state.RepositoryProvider
import app.vpn.ui.DialerController
import com.priravex.vpn.R
import com.priravex.vpn.core.AndroidServiceLauncher
import java.net.InetAddress
import java.net.ServerSocket
import java.time.Duration
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import libXray.LibXray
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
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

@RunWith(RobolectricTestRunner::class)
class PriravexVpnServiceTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private val store = RepositoryProvider.get(app)
    private var service: ServiceController<PriravexVpnService>? = null
    private var openTuns = 0
    private var startId = 0

    private val server = ServerListParser.parseShareLinks(
        "vless://0b8c8f6e-3c61-4c1e-9c42-2f1a3b5c7d90@fra.example:443?security=tls&sni=fra.example#Frankfurt",
    ).first.single()

    @Before
    fun setUp() {
        VpnFlows.publish(Disconnected)
        // The TUN seam: VpnService.Builder.establish() gives no interface off a device.
        PriravexVpnService.tunFactory = { DialerController { TunHandle(100 + openTuns++) { openTuns-- } } }
        store(killSwitch = false)
    }

    @After
    fun tearDown() {
        if (service != null) stop()
    }

    /** Sends STOP; once the service stopped itself, the system destroys it. */
    private fun stop() {
        deliver(AndroidServiceLauncher::stop)
        settle { VpnFlows.status.value == Disconnected && shadowOf(service!!.get()).isStoppedBySelf }
        service!!.destroy()
        service = null
    }

    private fun store(killSwitch: Boolean, bypass: List<String> = emptyList(), routing: RoutingMode = RoutingMode.proxy) = runBlocking {
        val advanced = AdvancedSettings("warning", "", false, 8, false, "100-200", "10-20")
        val xray = ProxyConfigBuilder.buildConfig(server, routing, advanced, RoutingRules.EMPTY, emptyList()).config
        store.put(MetaKey.ConnectMeta, ServerConfig(server.id, server.name, killSwitch, bypass).encode())
        store.put(MetaKey.XrayConfig, xray)
    }

    /** Sends the launcher's intent to the service, as the system does. */
    private fun deliver(send: (AndroidServiceLauncher) -> Unit) {
        send(AndroidServiceLauncher(app))
        val intent: Intent = shadowOf(app).nextStartedService
        val controller = service?.withIntent(intent)
            ?: Robolectric.buildService(PriravexVpnService::class.java, intent).create().also { service = it }
        controller.startCommand(0, ++startId)
    }

    private fun settle(until: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!until()) {
            check(System.currentTimeMillis() < deadline) { "timed out in ${VpnFlows.status.value}" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
    }

    /** Moves the clock on in steps, letting the health checks (on their own threads) answer. */
    private fun advance(seconds: Long) = repeat((seconds * 4).toInt()) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250))
        Thread.sleep(5)
    }

    private fun notificationText(): String? {
        val manager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        return shadowOf(manager).allNotifications.lastOrNull()?.extras?.getCharSequence("android.text")?.toString()
    }

    @Test
    fun connectRunsTheCoreOnTheServersConfigAndDisconnectStopsTheService() {
        deliver(AndroidServiceLauncher::start)
        settle { VpnFlows.status.value is Connected }
        assertTrue(LibXray.running)
        val proxy = LibXray.config!!["outbounds"]!!.jsonArray.map { it.jsonObject }
            .single { it["tag"]!!.jsonPrimitive.content == "proxy" }
        assertTrue(proxy.toString(), proxy.toString().contains("fra.example"))
        settle { notificationText() == app.getString(R.string.tunnel_notif_connected_to, "Frankfurt") }

        stop()
        assertFalse(LibXray.running)
        assertEquals(0, openTuns)
    }

    @Test
    fun failedStartBlocksWithTheKillSwitchUntilStoppedAndShutsDownWithout() {
        // The core can't open its local inbound: the start fails.
        ServerSocket(8500, 1, InetAddress.getLoopbackAddress()).use {
            store(killSwitch = true)
            deliver(AndroidServiceLauncher::start)
            settle { VpnFlows.status.value is TunnelFailure }
            assertTrue(VpnFlows.killSwitchBlocking.value)
            assertEquals(1, openTuns)
            settle { notificationText() == app.getString(R.string.tunnel_notif_blocked) }
            advance(6)
            assertTrue(VpnFlows.killSwitchBlocking.value)
            assertFalse(shadowOf(service!!.get()).isStoppedBySelf)

            stop()
            assertFalse(VpnFlows.killSwitchBlocking.value)
            assertEquals(0, openTuns)

            store(killSwitch = false)
            deliver(AndroidServiceLauncher::start)
            settle { VpnFlows.status.value is TunnelFailure }
            assertFalse(VpnFlows.killSwitchBlocking.value)
            assertEquals(0, openTuns)
            assertTrue(shadowOf(service!!.get()).isStoppedBySelf)
            service!!.destroy()
            service = null
        }
    }

    @Test
    fun failedHealthChecksReconnect() {
        deliver(AndroidServiceLauncher::start)
        settle { VpnFlows.status.value is Connected }
        val first = VpnFlows.status.value
        val seen = mutableListOf<Any>()
        LibXray.stall()
        repeat(70 * 4) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250))
            Thread.sleep(5)
            seen += VpnFlows.status.value
        }
        assertTrue(seen.contains(Connecting))
        assertTrue(VpnFlows.status.value is Connected)
        assertNotEquals(first, VpnFlows.status.value)
        assertTrue(LibXray.running)
    }

    @Test
    fun aSettingsChangeIsAppliedToTheLiveTunnel() {
        deliver(AndroidServiceLauncher::start)
        settle { VpnFlows.status.value is Connected }
        val before = LibXray.config
        store(killSwitch = false, routing = RoutingMode.smart)
        VpnFlows.publish(Connecting)
        deliver(AndroidServiceLauncher::start)
        settle { VpnFlows.status.value is Connected && LibXray.config != before }
        assertTrue(LibXray.running)
        assertEquals(1, openTuns)
    }

    @Test
    fun theUnderlyingNetworksDnsServerReachesTheCore() {
        deliver(AndroidServiceLauncher::start)
        settle { VpnFlows.status.value is Connected }
        fun caps(vararg transports: Int) = ShadowNetworkCapabilities.newInstance().also { c ->
            transports.forEach { shadowOf(c).addTransportType(it) }
            shadowOf(c).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            shadowOf(c).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        }
        fun dns(vararg servers: String) = LinkProperties().apply { setDnsServers(servers.map(InetAddress::getByName)) }
        val cell = ShadowNetwork.newInstance(71)
        val wifi = ShadowNetwork.newInstance(72)
        val manager = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val callback = shadowOf(manager).networkCallbacks.single()
        callback.onCapabilitiesChanged(cell, caps(NetworkCapabilities.TRANSPORT_CELLULAR))
        callback.onLinkPropertiesChanged(cell, dns("10.71.0.1"))
        assertEquals("10.71.0.1:53", LibXray.dns)
        // A non-cellular network wins; its IPv6 server is skipped.
        callback.onCapabilitiesChanged(wifi, caps(NetworkCapabilities.TRANSPORT_WIFI))
        callback.onLinkPropertiesChanged(wifi, dns("fd00::53", "10.72.0.1"))
        assertEquals("10.72.0.1:53", LibXray.dns)
        callback.onLost(wifi)
        assertEquals("10.71.0.1:53", LibXray.dns)
    }
}
