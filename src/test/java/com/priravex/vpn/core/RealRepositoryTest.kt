/*
 * Tests RealRepository through cores that createCore builds over the test app's stored data, with
 * SubscriptionPanel serving subscription pages from a directory. newCore waits for awaitLoaded, so
 * a second core reads back what the first one stored; that is how persistence is checked. Import,
 * refresh and remove are suspend calls run inside runBlocking. Failures come back as
 * SubscriptionState.Error with a message key and leave the previous subscription in place.
 */
package com.priravex.vpn.core

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import app.config.RoutingMode
import app.vpn.state.MetaKey
import app.vpn.state.RepositoryProvider
import java.io.File
import java.nio.file.Files
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.SubscriptionPanel

@RunWith(RobolectricTestRunner::class)
class RealRepositoryTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    private val link = "https://vpn-panel.example/connect/tv-demo"
    private val names = listOf("🇩🇪 Frankfurt", "🇩🇪 Berlin", "🇳🇱 Amsterdam")

    @Before
    fun startPanel() {
        // Reset for each test, because one test points the panel at a temporary directory.
        SubscriptionPanel.dir = File("stubs/panel")
        SubscriptionPanel.start()
    }

    /** The repository of a new core over the app's store, once it has read what is stored. */
    private fun newCore(): RealRepository = runBlocking {
        (createCore(context).repository as RealRepository).also { it.awaitLoaded() }
    }

    /**
     * Server names in list order.
     */
    private fun RealRepository.names() = servers.value.map { it.name }

    @Test
    fun importedLinkListsItsServersAndSurvivesANewCore() = runBlocking {
        val repository = newCore()
        // The reported host is that of the page the link led to, not the link's own host.
        val state = repository.importSubscription(link) as SubscriptionState.Loaded
        assertEquals("sub-page-one.example", state.host)
        assertEquals(names, repository.names())
        // A second core over the same store lists the same servers and the same selection.
        val again = newCore()
        assertEquals(names, again.names())
        assertEquals(repository.selectedServerId.value, again.selectedServerId.value)
    }

    @Test
    fun failedImportOrRefreshKeepsTheSubscription() = runBlocking {
        val repository = newCore()
        val loaded = repository.importSubscription(link)
        // Both refused links give this same error key.
        val invalid = SubscriptionState.Error("error.invalid_url")
        // A different host and a plain http URL are both refused, and the stored subscription is
        // left alone.
        assertEquals(invalid, repository.importSubscription("https://elsewhere.example/api/sub/tv-demo"))
        assertEquals(invalid, repository.importSubscription("http://vpn-panel.example/api/sub/tv-demo"))
        assertEquals(loaded, repository.subscription.value)

        SubscriptionPanel.dir = Files.createTempDirectory("panel").toFile()
        // A page whose only line is a hysteria2 link yields no servers.
        File(SubscriptionPanel.dir, "no-servers").writeText("hysteria2://pass@de-frankfurt.example:443#Hy\n")
        val noServers = repository.importSubscription("https://panel-two.example/connect/no-servers")
        assertEquals(SubscriptionState.Error("error.no_servers"), noServers)
        // The temporary directory has no tv-demo page, so refreshing the stored link fails with
        // invalid_response.
        assertEquals(SubscriptionState.Error("error.invalid_response"), repository.refresh())
        assertEquals(loaded, repository.subscription.value)
        // Neither failure changed the server list.
        assertEquals(names, repository.names())
    }

    @Test
    fun removeClearsAll() = runBlocking {
        val repository = newCore()
        repository.importSubscription(link)
        // Removing drops the subscription, the servers, the selection and every stored meta key.
        repository.removeSubscription()
        assertEquals(SubscriptionState.None, repository.subscription.value)
        assertEquals(emptyList<String>(), repository.names())
        assertNull(repository.selectedServerId.value)
        val store = RepositoryProvider.get(context)
        // Each MetaKey is checked in the store itself, not only in the state held in memory.
        MetaKey.entries.forEach { assertNull(store.get(it)) }
        assertEquals(SubscriptionState.None, newCore().subscription.value)
    }

    @Test
    fun selectionAndAutoServerFollowTheMeasuredLatency() = runBlocking {
        val repository = newCore()
        repository.importSubscription(link)
        // Share links in the subscription's order: Frankfurt, Berlin, Amsterdam.
        val (frankfurt, berlin, amsterdam) = repository.servers.value.map { it.shareLink }
        // After an import the first server is selected.
        assertEquals(frankfurt, repository.selectedServerId.value)

        // Frankfurt and Amsterdam answer TLS on the stand-in's port; Berlin's port is closed.
        repository.measureLatency()
        val latency = repository.servers.value.associate { it.shareLink to it.latency }
        assertNotNull(latency[frankfurt])
        // A closed port leaves the latency null rather than giving a value.
        assertNull(latency[berlin])
        assertNotNull(latency[amsterdam])

        repository.updateSettings { it.copy(autoServer = true) }
        repository.selectServer(berlin)
        // Picking a server by hand turns auto server off.
        assertFalse(repository.settings.value.autoServer)
        // With auto off, the effective server is the selected one.
        assertEquals(berlin, repository.effectiveServer()?.shareLink)
        repository.selectServer("vless://not-listed@de-frankfurt.example:443")
        // A link that is not in the list is ignored, and the selection stays.
        assertEquals(berlin, repository.selectedServerId.value)

        // Auto server takes the measured server of the selected one's flag.
        repository.updateSettings { it.copy(autoServer = true) }
        // Berlin is selected but unmeasured, and among the servers with its flag only Frankfurt
        // has a latency. So Frankfurt is chosen, and Amsterdam is not, though it was measured.
        assertEquals(frankfurt, repository.effectiveServer()?.shareLink)
    }

    @Test
    fun savedSettingsAreReadBackByANewCore() {
        val repository = newCore()
        repository.updateSettings {
            // The site is given with a scheme, a path and upper case.
            it.copy(routingMode = RoutingMode.direct, killSwitch = true, directSites = listOf("https://Example.ORG/x"))
        }
        // It is stored as the lower-case host alone.
        assertEquals(listOf("example.org"), repository.settings.value.directSites)
        // Compares the whole settings object after a reload.
        assertEquals(repository.settings.value, newCore().settings.value)
    }
}
