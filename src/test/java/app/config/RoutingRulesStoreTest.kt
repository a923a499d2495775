/*
 * Runs RoutingRulesStore against RulesOrigin, whose served body each test sets, with a new
 * temporary directory as the store's cache. The first test follows a fresh load, a cached load and
 * a revalidated load. The second test shows what stays current when the origin fails or serves too
 * few rules.
 */
package app.config

import java.nio.file.Files
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import stubs.RulesOrigin

class RoutingRulesStoreTest {
    private val dir = Files.createTempDirectory("routing").toFile()
    private val store = RoutingRulesStore({ dir }, OkHttpClient())

    private fun rules(domains: Int, ips: Int): String {
        val names = (1..domains).joinToString { "\"domain:site$it.ru\"" }
        val ranges = (1..ips).joinToString { "\"10.${it / 256}.${it % 256}.0/24\"" }
        return """{"version":1,"direct":{"domains":[$names],"ips":[$ranges]},"proxy":{"domains":["domain:blocked.example"]}}"""
    }

    @Before
    fun startOrigin() = RulesOrigin.start()

    private fun load(force: Boolean) = runBlocking { store.getSmartRoutingRules(forceRefresh = force) }

    @Test
    fun takesFreshRulesFromTheOriginAndRevalidatesThem() {
        RulesOrigin.rules = rules(200, 500)
        assertEquals(RulesResult.Updated, load(false))
        assertEquals(200, store.current().directDomains.size)
        // A second load without force is answered from the cache, with no request to the origin.
        assertEquals(RulesResult.Cached, load(false))
        // Forcing asks the origin again, and the same body comes back as NotModified.
        assertEquals(RulesResult.NotModified, load(true))
    }

    @Test
    fun fallsBackToTheCacheThenToTheBundledSnapshot() {
        RulesOrigin.rules = null
        assertEquals(RulesResult.Unavailable, load(false))
        // With nothing cached and the origin giving nothing, current() holds the bundled direct
        // domains.
        assertEquals(listOf("domain:ru", "domain:su", "domain:xn--p1ai"), store.current().directDomains)

        RulesOrigin.rules = rules(200, 500)
        assertEquals(RulesResult.Updated, load(true))
        RulesOrigin.rules = rules(199, 500)
        // With 500 ranges, 199 direct domains is refused as TooSmall, while 200 was accepted just
        // before.
        assertEquals(RulesResult.Failure(FailureReason.TooSmall), load(true))
        RulesOrigin.rules = null
        assertEquals(RulesResult.Unavailable, load(true))
        // After a refused update and an outage, the last accepted rules stay current.
        assertEquals(listOf("domain:blocked.example"), store.current().proxyDomains)
        assertEquals(200, store.current().directDomains.size)
    }
}
