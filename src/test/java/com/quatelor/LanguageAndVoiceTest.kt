/*
 * Checks that the EN and ES buttons switch the visible texts. It also checks that a face in view
 * plays the greeting clip for the current language. A final test calls speakInstruction directly
 * and traces how it maps known instructions to recorded clips and passes other text to the speech
 * engine.
 */
package com.quatelor

import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import kotlinx.coroutines.MainScope
import stubs.camera.CameraScene
import stubs.camera.Scene

class LanguageAndVoiceTest : KioskTest() {
    @Test fun enAndEsSwitchTheTexts() {
        signIn()
        waitFor("SOY VISITANTE")
        click("EN")
        waitFor("I AM A VISITOR")
        waitFor("Hello! I am here to help you")
        click("ES")
        waitFor("SOY RESIDENTE")
    }

    /**
     * The pause with no face in view shows that nothing plays before a face appears. Afterwards
     * played must hold exactly the English greeting and nothing else.
     */
    @Test fun aFaceInViewPlaysTheGreetingClipOfTheLanguage() {
        signIn()
        waitFor("SOY VISITANTE")
        click("EN")
        Thread.sleep(300)
        rule.waitForIdle()
        assertTrue(played.isEmpty())
        CameraScene.front = Scene(faces = 1)
        waitUntil { played.isNotEmpty() }
        assertEquals(listOf(clip(R.raw.conserje_saludo_en)), played)
    }

    @Test fun speakInstructionPlaysTheClipOfTheLanguageOrLetsTheEngineSpeak() {
        val spoken = mutableListOf<String>()
        var stops = 0
        val english = mutableStateOf(false)
        val res = mutableIntStateOf(0)
        val request = mutableIntStateOf(0)
        // A local function gives each call the same state holders, so their values after three
        // calls show the combined effect.
        fun say(text: String) = speakInstruction({ stops++ }, { spoken += it }, MainScope(), english, res, request, text)
        say("Acceso autorizado. La puerta está abierta. Por favor siga.")
        assertEquals(R.raw.instruccion_acceso_autorizado, res.intValue)
        // The same sentence now maps to its English clip, and the english holder records the
        // switch.
        IS_ENGLISH = true
        say("Acceso autorizado. La puerta está abierta. Por favor siga.")
        assertEquals(R.raw.instruccion_acceso_autorizado_en, res.intValue)
        assertTrue(english.value)
        IS_ENGLISH = false
        // This sentence has no clip, so res goes back to 0 and the text is passed to the speak
        // callback instead.
        say("Llamando a portería.")
        assertEquals(0, res.intValue)
        assertEquals(listOf("Llamando a portería."), spoken)
        // Each of the three calls runs the stop callback once and increments the request counter
        // once, which gives 3 for both.
        assertEquals(3, stops)
        assertEquals(3, request.intValue)
    }
}
