/*
 * Runs the app once outside the test suites. It starts the KioskServer, lets MainActivity settle
 * and prints every text in the semantics tree. It then draws the decor view into a bitmap and
 * saves it as a PNG. The server is stopped in finally, so a failure while drawing or writing still
 * frees the port.
 */
package com.quatelor

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import stubs.server.KioskServer
import java.io.File
import java.nio.file.Path

/**
 * Starts the app in its host here (README): MainActivity under Robolectric with the server stand-in
 * running, prints what the first screen shows and writes target/screenshots/first-screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class RunApp {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    /**
     * The server starts only after the rule has launched the activity, so it serves only calls
     * made after that.
     */
    @Test fun run() {
        val server = KioskServer.start(8765, Path.of("stubs/server/seed.txt"))
        try {
            rule.waitForIdle()
            val root = rule.onNode(isRoot()).fetchSemanticsNode()
            // The walk is depth-first, with each node's own texts before its children's, so the
            // printed order follows the tree.
            fun texts(node: androidx.compose.ui.semantics.SemanticsNode): List<String> =
                (node.config.getOrNull(SemanticsProperties.Text)?.map { it.text } ?: emptyList()) + node.children.flatMap(::texts)
            println("First screen: " + texts(root).joinToString(" | "))
            val view = rule.activity.window.decorView
            // The bitmap matches the decor view's laid-out size. Native graphics mode makes the
            // draw call below produce real pixels.
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            // Drawing on the UI thread keeps the view from being read while another thread changes
            // it.
            rule.runOnUiThread { view.draw(Canvas(bitmap)) }
            val out = File("target/screenshots/first-screen.png").apply { parentFile!!.mkdirs() }
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("Screenshot: $out")
        } finally {
            server.stop()
        }
    }
}
