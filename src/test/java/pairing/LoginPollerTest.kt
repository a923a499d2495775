/*
 * Runs LoginPoller over the real HttpPairingService against PairingStub on the shared HTTPS
 * server, with the stub's clock tied to runTest's virtual time, so expiry, poll intervals and
 * slow-down replies play out without real waiting. Each test builds a poller, suspends until a
 * code is shown, answers it as the phone through the stub, and checks the state that follows and
 * the links delivered. The one exception is the cancel test, which also waits in real time for the
 * cleanup scope.
 */
package pairing

import androidx.activity.ComponentActivity
import app.vpn.R
import app.vpn.ui.ComposeHost
import app.vpn.ui.DisposableEffectHandler
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.takeWhile
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.test.TestScope
import kotlinx.coroutines.test.currentTime
import kotlinx.coroutines.test.runCurrent
import kotlinx.coroutines.test.runTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.PairingStub

/** LoginPoller and HttpPairingService against the pairing stand-in, whose clock runs on the test's virtual time. */
@RunWith(RobolectricTestRunner::class)
class LoginPollerTest {
    /**
     * JUnit makes a new instance for each test, and start() replaces the pair handler on the
     * shared server, so each test talks to its own stub.
     */
    private val stub = PairingStub().apply { start() }
    private val link = "https://sub-page-one.example/api/sub/tv-test"

    private fun TestScope.poller(accept: (String) -> Boolean = { true }, results: MutableList<String> = mutableListOf()): LoginPoller {
        // A delay of 2000 ms in the poller moves the stub's clock by 2000 ms as well, with no real
        // wait.
        stub.clock = { testScheduler.currentTime }
        // The service that the app's setting names, which the stand-ins' hosts file points here.
        val bases = RuntimeEnvironment.getApplication().resources.getStringArray(R.array.pairing_base_urls)
        val service = HttpPairingService(ArrayList(bases.asList()))
        // backgroundScope is cancelled when the test body ends, which stops polling; restart()
        // asks for the first code.
        return LoginPoller(service, backgroundScope, accept, { results += it }, ScopeHolder.scope, MutableStateFlow(true))
            .apply { restart() }
    }

    private suspend fun LoginPoller.code() = state.filterIsInstance<WaitingState>().first().code

    /**
     * Tests call this after code(), so the state it returns follows a shown code.
     */
    private suspend fun LoginPoller.outcome() = state.first { it !is WaitingState }

    @Test
    fun approvedCodeDeliversTheLinkUnlessItIsRefused() = runTest {
        val results = mutableListOf<String>()
        val poller = poller(results = results)
        assertTrue(stub.approve(poller.code(), link))
        assertTrue(poller.outcome() is PairedState)
        assertEquals(listOf(link), results)

        // Shares results with the first poller, so an unchanged list proves the refused link was
        // never delivered.
        val refusing = poller(accept = { false }, results = results)
        stub.approve(refusing.code(), link)
        assertEquals(UnpairedState, refusing.outcome())
        assertEquals(listOf(link), results)
    }

    @Test
    fun expiredCodeIsReplacedThreeTimesThenPairingGivesUp() = runTest {
        stub.ttlSeconds = 3
        stub.intervalSeconds = 2
        val codes = poller().state.takeWhile { it != TooManyExpired }
            .filterIsInstance<WaitingState>().map { it.code }.toList()
        // With a 3 s lifetime and 2 s interval, the poll at 2 s gets pending and the poll at 4 s
        // gets 410; the first code plus three replacements makes four.
        assertEquals(4, codes.distinct().size)
    }

    @Test
    fun slowDownLengthensThePollInterval() = runTest {
        stub.intervalSeconds = 2
        val poller = poller()
        val code = poller.code()
        // The virtual time at which the code was shown; the stub's last-poll mark is set when the
        // code is created.
        val shownAt = currentTime
        // The service now wants 7 s between polls: the poll at 2 s is told to slow down.
        stub.intervalSeconds = 7
        stub.approve(code, link)
        assertTrue(poller.outcome() is PairedState)
        // Polling every 2 s regardless would have got the link at 8 s.
        assertTrue(currentTime - shownAt >= 9_000)
    }

    @Test
    fun declinedCodeEndsThePairing() = runTest {
        val poller = poller()
        assertTrue(stub.decline(poller.code()))
        // After a decline, polls get 422, which the poller turns into Declined.
        assertEquals(Declined, poller.outcome())
    }

    @Test
    fun leavingTheScreenCancelsTheCode() = runTest {
        // A started activity supplies the lifecycle and context that DisposableEffectHandler
        // needs.
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup()
        val left = poller()
        val code = left.code()
        DisposableEffectHandler(ComposeHost(null), activity.get().lifecycle, activity.get(), left).dispose()
        // The cancel goes out on the cleanup scope, in real time, once the poll in flight returns.
        var waited = 0
        // Up to 50 rounds of 100 ms, about 5 s of real time; runCurrent lets the poller's
        // virtual-time work run between sleeps.
        while (stub.isLive(code) && waited++ < 50) {
            runCurrent()
            Thread.sleep(100)
        }
        assertFalse(stub.isLive(code))
    }
}
