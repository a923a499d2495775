/*
 * Launches TvActivity through ActivityScenario, waits until compose is idle, and walks the root
 * semantics node for every text in pre-order. The same activity's decor view is then drawn into an
 * ARGB_8888 bitmap and compressed as PNG. The file stream is opened before the draw and closed by
 * use after it. Native graphics mode makes the draw produce real pixels.
 */
package com.priravex.vpn

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import androidx.activity.ComponentActivity
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onRoot
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start (README): TvActivity launched under Robolectric, the app's host here. Prints the texts of
 * the screen shown and saves a PNG of it as target/start.png. Left out of the test run (pom.xml).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-television")
class StartApp {
    /**
     * Empty, because the activity comes from ActivityScenario rather than from the rule.
     */
    @get:Rule val compose = createEmptyComposeRule()

    @Test
    fun start() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        val scenario = ActivityScenario.launch<ComponentActivity>(Intent().setClassName(context, "com.priravex.vpn.tv.TvActivity"))
        // The first composition must finish before the semantics tree is read.
        compose.waitForIdle()
        val root = compose.onRoot()
        texts(root.fetchSemanticsNode()).forEach(::println)
        File("target/start.png").outputStream().use {
            // Robolectric commits no frames, so captureToImage would wait for one forever: the window is drawn here.
            scenario.onActivity { activity ->
                val view = activity.window.decorView
                // Sized from the laid-out decor view, which the qualifiers set to a 960×540 dp
                // landscape screen. PNG is lossless, so the quality value 100 has no effect.
                Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
                    .also { bitmap -> view.draw(android.graphics.Canvas(bitmap)) }
                    .compress(Bitmap.CompressFormat.PNG, 100, it)
            }
        }
        println("saved target/start.png")
    }

    /**
     * A node's own Text entries come first, then its children's, depth-first; a node with no Text
     * adds nothing.
     */
    private fun texts(node: SemanticsNode): List<String> =
        node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } + node.children.flatMap(::texts)
}
