/*
 * Covers the kiosk's start. One test checks that speech is initialised in Colombian Spanish and
 * that the community access screen shows. The other checks that a wrong password shows the
 * server's error and keeps the home screen hidden, while the correct password opens the community.
 */
package com.quatelor

import android.speech.tts.TextToSpeech
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTextReplacement
import org.junit.Assert.assertEquals
import org.junit.Test
import java.util.Locale

class StartTest : KioskTest() {
    @Test fun startsWithSpanishSpeechAndTheCommunityAccessScreen() {
        // Calling the init listener with SUCCESS runs the app's engine setup, after which the
        // language it chose can be read.
        rule.runOnUiThread { tts.onInitListener.onInit(TextToSpeech.SUCCESS) }
        assertEquals(Locale("es", "CO"), tts.currentLanguage)
        rule.onNodeWithText("Acceso de la comunidad").assertExists()
    }

    @Test fun aWrongPasswordShowsTheServersErrorAndTheRightAccountOpensItsCommunity() {
        signIn(password = "wrong")
        waitFor("Correo o contraseña incorrectos.")
        rule.onNodeWithText("SOY VISITANTE").assertDoesNotExist()
        // Replacement clears the wrong password. Input would append to it.
        field("Contraseña").performTextReplacement("parque2026")
        click("INGRESAR")
        waitFor("Torres del Parque")
        rule.onNodeWithText("SOY VISITANTE").assertExists()
    }
}
