/*
 * Covers the resident QR flow and the assistance panel. openResident signs in, optionally places a
 * QR code in the front camera scene and opens the resident screen. The tests then check the shown
 * and spoken result, and for the assistance calls they check the server's record of calls in
 * order.
 */
package com.quatelor

import com.google.mlkit.vision.barcode.common.Barcode
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import stubs.camera.CameraScene
import stubs.camera.Scene

class ResidentAndAssistanceTest : KioskTest() {
    private fun openResident(qr: String?) {
        signIn()
        waitFor("SOY RESIDENTE")
        // The scene is set before the click, so the scanner sees the code as soon as the resident
        // screen opens. Passing null leaves the empty front scene from setup.
        qr?.let { CameraScene.front = Scene(barcodes = listOf(Barcode(Barcode.FORMAT_QR_CODE, it))) }
        click("SOY RESIDENTE")
    }

    @Test fun aValidQrIsAuthorizedAndTheKioskGoesHomeAfterEightSeconds() {
        openResident("QR-TP-0001")
        waitFor("Acceso autorizado: Ana Gómez · Unidad Torre 1 · Apto 101")
        assertTrue(played.contains(clip(R.raw.instruccion_acceso_autorizado)))
        // The longer timeout covers the kiosk's eight-second return home after a granted access.
        waitFor("SOY VISITANTE", 20_000)
    }

    @Test fun anUnknownQrShowsAndSpeaksTheError() {
        openResident("QR-LN-0007") // a resident of another community
        waitFor("Código QR inválido o vencido.")
        assertTrue(played.contains(clip(R.raw.residente_qr_invalido)))
    }

    @Test fun theDemoButtonAuthorizesTheDemoResidentAndTheAppPanelShows() {
        openResident(null)
        click("SIMULAR QR AUTORIZADO")
        waitFor("Acceso autorizado: Residente demo · Unidad 101")
        // The panel opens from the resident screen after the demo authorization.
        click("OBTENER APP DE RESIDENTES")
        waitFor("Instale la app de residentes")
    }

    @Test fun bothAssistanceCallsReachTheServerAndTheNoticeFollowsTheLanguage() {
        signIn()
        waitFor("SOY VISITANTE")
        click("EN")
        click("EMERGENCY OR ASSISTANCE")
        waitFor("For immediate danger, call 911.")
        click("CALL FRONT DESK")
        // This waits for a fragment of the English call confirmation.
        waitFor("Call requested")
        assertTrue(played.contains(clip(R.raw.asistencia_porteria_en)))
        click("RETURN HOME")
        click("ES")
        click("EMERGENCIA O ASISTENCIA")
        waitFor("Colombia: 123")
        click("LLAMAR A ADMINISTRACIÓN")
        // The second call reaches the server after the click, so the test waits for it. The list
        // then shows both calls in order, each prefixed with the community token.
        waitUntil { server.calls().size == 2 }
        assertEquals(listOf("tok-torres-del-parque:FRONT_DESK", "tok-torres-del-parque:MANAGEMENT"), server.calls())
    }
}
