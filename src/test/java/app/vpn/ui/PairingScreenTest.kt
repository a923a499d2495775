/*
 * Drives pairing from TvActivity's onboarding. Tapping onb_pair shows a code, which the test reads
 * back from the Text semantics of the pair_code node. PairingStub.approve then gives that code a
 * subscription link, as the phone would. The activity is started by class name through
 * ActivityScenario, so the compose rule only finds its content. A good link leads to Home with the
 * imported servers listed; a link whose import fails leads to an error dialog and then a new code,
 * and dropCore clears the process-wide core after each test.
 */
package app.vpn.ui

import android.content.Context
import android.content.Intent
import androidx.activity.ComponentActivity
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.assertTextEquals
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.priravex.vpn.tv.dropCore
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubs.PairingStub
import stubs.SubscriptionPanel

/** Pairing with a phone, from the onboarding screen of TvActivity to Home, with the stand-ins running; the code outlives a recreation. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television")
class PairingScreenTest {
    /**
     * Empty, because each test launches the activity itself.
     */
    @get:Rule val compose = createEmptyComposeRule()

    @After fun after() = dropCore()

    @Test
    fun codeApprovedOnThePhoneImportsItsServersAndGoesHome() {
        val stub = PairingStub().apply { start() }
        SubscriptionPanel.start()
        val context = ApplicationProvider.getApplicationContext<Context>()
        // Launched by class name into a ComponentActivity scenario.
        val scenario = ActivityScenario.launch<ComponentActivity>(Intent().setClassName(context, "com.priravex.vpn.tv.TvActivity"))
        compose.onNodeWithTag("onb_pair").performClick()
        // Waits up to 10 s for a code to appear.
        compose.waitUntil(10_000) { compose.onAllNodesWithTag("pair_code").fetchSemanticsNodes().isNotEmpty() }
        // The first text of the node is the code.
        val code = compose.onNodeWithTag("pair_code").fetchSemanticsNode().config[SemanticsProperties.Text].first().text
        // The same code is shown after the activity is recreated.
        scenario.recreate()
        // Recreation rebuilds the UI, so the code node is awaited again.
        compose.waitUntil(10_000) { compose.onAllNodesWithTag("pair_code").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithTag("pair_code").assertTextEquals(code)
        // True means the code was accepted for this link.
        assertTrue(stub.approve(code, "https://sub-page-one.example/api/sub/tv-demo"))
        // Frankfurt is a server of the imported subscription, so its name appears once the import
        // ends on Home.
        compose.waitUntil(20_000) { compose.onAllNodesWithText("Frankfurt", substring = true).fetchSemanticsNodes().isNotEmpty() }
    }

    @Test
    fun aPhoneLinkWhoseImportFailsShowsItsErrorThenAFreshCode() {
        val stub = PairingStub().apply { start() }
        SubscriptionPanel.start()
        val context = ApplicationProvider.getApplicationContext<Context>()
        ActivityScenario.launch<ComponentActivity>(Intent().setClassName(context, "com.priravex.vpn.tv.TvActivity"))
        compose.onNodeWithTag("onb_pair").performClick()
        compose.waitUntil(10_000) { compose.onAllNodesWithTag("pair_code").fetchSemanticsNodes().isNotEmpty() }
        val code = compose.onNodeWithTag("pair_code").fetchSemanticsNode().config[SemanticsProperties.Text].first().text
        // This link's import fails, unlike the tv-demo one.
        assertTrue(stub.approve(code, "https://sub-page-one.example/api/sub/missing"))
        compose.waitUntil(20_000) { compose.onAllNodesWithText("could not be read", substring = true).fetchSemanticsNodes().isNotEmpty() }
        // No pairing success text appears alongside the error.
        assertTrue(compose.onAllNodesWithText("Paired", substring = true).fetchSemanticsNodes().isEmpty())
        // Dismissing the error leads to a new pairing, which the wait below confirms.
        compose.onNodeWithText("OK").performClick()
        compose.waitUntil(10_000) {
            // any is false while no code node exists, so the wait also covers the gap before the
            // new code appears.
            compose.onAllNodesWithTag("pair_code").fetchSemanticsNodes().any { it.config[SemanticsProperties.Text].first().text != code }
        }
    }
}
