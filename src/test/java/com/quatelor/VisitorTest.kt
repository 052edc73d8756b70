/*
 * Drives the visitor flow end to end. A licence barcode on the back camera and then the ID front
 * lead through document reading, name entry and destination choice to the confirmation. From there
 * the tests post resident answers to the server and check the shown texts, the played clips and
 * the return home. Each test relies on a fresh server, so the first request is EV-1.
 */
package com.quatelor

import androidx.compose.ui.test.assertTextContains
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTextInput
import com.google.mlkit.vision.barcode.common.Barcode
import org.junit.Assert.assertTrue
import org.junit.Test
import stubs.camera.CameraScene
import stubs.camera.Scene

class VisitorTest : KioskTest() {
    /**
     * The test's assertions rely only on the document number that the reading pulls from this
     * barcode, which the field must show.
     */
    private val licence = Scene(barcodes = listOf(Barcode(Barcode.FORMAT_PDF417, "@\n\u001e\rANSI 636014040002DL00410278ZC03190008DLDAQD1234567\nDCSDOE\nDACJOHN\nDADQ\n")))

    /** From home to the confirmation, with the licence read as the code reads it. */
    private fun visitorUpToConfirmation(name: String) {
        // The licence is placed before the visitor button is clicked, so the back camera reads it
        // as soon as the scanner opens.
        signIn()
        waitFor("SOY VISITANTE")
        CameraScene.back = licence
        click("SOY VISITANTE")
        // The automatic reading gives "__USID__D1234567<tab>JOHN Q DOE" with no name of its own: the front is asked for.
        waitFor("Ahora muestre el frente")
        assertTrue(played.contains(clip(R.raw.instruccion_documento_frente)))
        // Switching the scene to the ID front supplies the name that the licence reading lacked.
        CameraScene.back = idFront
        waitFor("Nombre completo")
        field("Número de documento").assertTextContains("D1234567", substring = true)
        // The read value carries an internal prefix, and the screen must show only the number that
        // follows it.
        rule.onNodeWithText("__USID__", substring = true).assertDoesNotExist()
        field("Nombre completo (leído del documento)").performTextInput(name)
        // Waiting for a unit's text confirms that the property list has loaded before it is
        // clicked.
        waitFor("Torre 1 · Apto 202")
        click("Torre 1 · Apto 202")
        click("CONTINUAR")
        waitFor("Confirme sus datos")
    }

    @Test fun theResidentsApprovalIsShownAndSpokenAndTheKioskGoesHome() {
        visitorUpToConfirmation("John Doe")
        click("ENVIAR SOLICITUD")
        waitFor("Esperando la autorización del residente")
        // EV-1 is the id of this run's first request, since the server was started fresh for this
        // test.
        answer("EV-1", "approve")
        waitFor("Acceso autorizado. Por favor siga.")
        assertTrue(played.contains(clip(R.raw.instruccion_acceso_autorizado)))
        waitFor("SOY VISITANTE", 20_000)
    }

    @Test fun aCallAgainAfterNoAnswerGoesBackToPendingAndARejectionIsAnnounced() {
        visitorUpToConfirmation("John Doe")
        click("ENVIAR SOLICITUD")
        waitFor("Esperando la autorización del residente")
        // This answer reports that the resident did not respond, which enables the call-again
        // path.
        answer("EV-1", "none")
        waitFor("El residente no respondió.")
        assertTrue(played.contains(clip(R.raw.instruccion_reintentar_llamada)))
        click("LLAMAR NUEVAMENTE")
        waitFor("Esperando la autorización del residente")
        assertTrue(played.contains(clip(R.raw.instruccion_llamando_nuevamente)))
        // The rejection arrives on the same request, so the retry kept EV-1.
        answer("EV-1", "reject")
        waitFor("El residente rechazó el acceso.")
        assertTrue(played.contains(clip(R.raw.instruccion_acceso_rechazado)))
        waitFor("SOY VISITANTE", 20_000)
    }

    @Test fun anEmptyNameShowsTheServersErrorAndNoIdCallsManagement() {
        // An empty name still reaches the confirmation. The refusal comes only when the request is
        // sent.
        visitorUpToConfirmation("")
        click("ENVIAR SOLICITUD")
        waitFor("Ingrese el nombre completo del visitante.")
        click("Corregir datos")
        waitFor("Nombre completo")
        click("VOLVER AL INICIO")
        waitFor("SOY VISITANTE")
        click("SOY VISITANTE")
        click("NO TENGO DOCUMENTO · LLAMAR A ADMINISTRACIÓN")
        // The no-ID button places the management call directly, and the server records it as the
        // only call of the run.
        waitUntil { server.calls() == listOf("tok-torres-del-parque:MANAGEMENT") }
    }
}
