/*
 * Serves as the base for the kiosk UI tests. It launches MainActivity under Robolectric and starts
 * a KioskServer on port 8765 before each test. Between tests it resets the camera scenes, the
 * recorded executors and detectors, the language and the media recording. Its helpers find nodes
 * by text or field label, wait on conditions, sign in and post resident answers. Subclasses depend
 * on @Before running before their first interaction and on the server being stopped after each
 * test.
 */
package com.quatelor

import android.graphics.Rect
import com.google.mlkit.vision.text.Text
import android.os.Looper
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performScrollTo
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowTextToSpeech
import org.robolectric.shadows.util.DataSource
import stubs.camera.CameraScene
import stubs.camera.Scene
import stubs.server.KioskServer
import java.net.HttpURLConnection
import java.net.URL
import java.nio.file.Path

/** MainActivity under Robolectric with the server stand-in on the manifest's address and empty scenes. */
@RunWith(RobolectricTestRunner::class)
abstract class KioskTest {
    /**
     * The rule launches MainActivity before each test, so the activity exists before startStandIns
     * has run.
     */
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()
    lateinit var server: KioskServer
    /** The front of a Colombian ID as the text recognizer reads it. */
    val idFront = Scene(textLines = listOf(
        Text.Line("REPUBLICA DE COLOMBIA", Rect(100, 20, 700, 60)), Text.Line("CEDULA 1020304050", Rect(100, 80, 600, 120)),
        Text.Line("GOMEZ PEREZ", Rect(100, 160, 500, 200)), Text.Line("APELLIDOS", Rect(100, 210, 300, 240)),
        Text.Line("ANA MARIA", Rect(100, 260, 450, 300)), Text.Line("NOMBRES", Rect(100, 310, 300, 340))
    ))
    /** The clips that MediaPlayer was given, in order. */
    val played = mutableListOf<DataSource>()

    /**
     * JUnit runs this before every test in each subclass, so each test starts with a freshly
     * seeded server and empty camera scenes.
     */
    @Before fun startStandIns() {
        // The port must match the one answer() posts to, and the address the app connects to.
        server = KioskServer.start(8765, Path.of("stubs/server/seed.txt"))
        CameraScene.front = Scene()
        CameraScene.back = Scene()
        // These lists accumulate across runs. Clearing them lets CameraTest count only the
        // executors and detectors its own cameras made.
        CameraScene.analyzerExecutors.clear()
        CameraScene.faceDetectors.clear()
        // IS_ENGLISH is a global that tests flip, so it is reset here to keep Spanish as the
        // starting language.
        IS_ENGLISH = false
        // Every data source MediaPlayer opens is appended to played. The provider reports a 1000
        // ms duration and no preparation delay, so playback proceeds.
        ShadowMediaPlayer.setMediaInfoProvider { played += it; ShadowMediaPlayer.MediaInfo(1000, 0) }
    }

    /**
     * Stopping the server frees port 8765 for the next test's start.
     */
    @After fun stopStandIns() = server.stop()

    /**
     * This reads the shadow of the most recently created TextToSpeech, so it reflects whichever
     * engine the activity made last.
     */
    val tts: ShadowTextToSpeech get() = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance())

    /**
     * The URI has the same form the app gives MediaPlayer for a raw resource, so clip(id) compares
     * equal to an entry in played.
     */
    fun clip(res: Int): DataSource = DataSource.toDataSource("android.resource://com.quatelor/$res")

    /**
     * A substring match on any node means a wait succeeds on part of a longer text. For example,
     * "Colombia: 123" matches the full Spanish emergency notice.
     */
    fun waitFor(text: String, timeout: Long = 10_000) =
        rule.waitUntil(timeout) { rule.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty() }

    /** Waits for a condition that the main looper's tasks bring about. */
    fun waitUntil(condition: () -> Boolean) = rule.waitUntil(10_000) { shadowOf(Looper.getMainLooper()).idle(); condition() }

    /**
     * The set-text action limits matches to editable fields, so a label shared with plain text,
     * such as "Contraseña", finds only the field.
     */
    fun field(label: String): SemanticsNodeInteraction = rule.onNode(hasSetTextAction() and hasText(label))

    /**
     * Scrolling first brings nodes below the visible area on screen before the click.
     */
    fun click(text: String) = rule.onNodeWithText(text).performScrollTo().performClick()

    /**
     * The defaults are an account of the Torres del Parque community in the seed, which the other
     * tests expect to be signed in to.
     */
    fun signIn(email: String = "admin@torresdelparque.co", password: String = "parque2026") {
        field("Correo administrativo").performTextInput(email)
        field("Contraseña").performTextInput(password)
        click("INGRESAR")
    }

    /** Sends the resident's answer for a request, as the residents' app would. */
    fun answer(eventId: String, answer: String) {
        // The body is form-encoded without escaping, so eventId and answer must be plain tokens.
        // check throws unless the server answers 200.
        val c = URL("http://127.0.0.1:8765/resident/answer").openConnection() as HttpURLConnection
        c.requestMethod = "POST"; c.doOutput = true
        c.outputStream.use { it.write("eventId=$eventId&answer=$answer".toByteArray()) }
        check(c.responseCode == 200); c.disconnect()
    }
}
