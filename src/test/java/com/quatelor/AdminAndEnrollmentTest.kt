/*
 * These UI tests cover the administrator gate and the enrollment flow behind it. adminCheck opens
 * the gate by long-pressing the element whose content description is "Conserje virtual", then
 * fills and confirms the credentials. enrollmentScreen chains sign-in, the gate and the waits that
 * prove the enrollment screen has opened. Each test then drives invitation codes and camera
 * scenes, asserting on the Spanish texts the screens show.
 */
package com.quatelor

import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import org.junit.Test
import stubs.camera.CameraScene
import stubs.camera.Scene

class AdminAndEnrollmentTest : KioskTest() {
    /**
     * The gate has no visible button. It opens only on a long press of the described element, and
     * the test waits for its title before typing.
     */
    private fun adminCheck(email: String, password: String) {
        rule.onNodeWithContentDescription("Conserje virtual").performTouchInput { longClick() }
        waitFor("Verificación del administrador")
        field("Correo del administrador").performTextInput(email)
        field("Contraseña").performTextInput(password)
        click("CONFIRMAR")
    }

    private fun enrollmentScreen() {
        signIn()
        waitFor("SOY VISITANTE")
        // This account belongs to the signed-in community, so the gate lets it through to
        // enrollment.
        adminCheck("admin@torresdelparque.co", "parque2026")
        waitFor("Registro facial (demo)")
        waitFor("Demostración técnica")
    }

    @Test fun onlyAnAdminOfThisCommunityGetsInAndCancelLeaves() {
        signIn()
        waitFor("SOY VISITANTE")
        // This account is valid but belongs to another community, so the kiosk refuses it with a
        // community-specific message rather than a wrong-password one.
        adminCheck("admin@lagosdelnorte.co", "lagos2026")
        waitFor("La cuenta no pertenece a esta comunidad.")
        click("CANCELAR")
        waitFor("SOY VISITANTE")
        adminCheck("admin@torresdelparque.co", "parque2026")
        waitFor("Registro facial (demo)")
    }

    @Test fun aValidCodeIsPhotographedAndCompletedOnceAndAUsedOrUnknownCodeIsRefused() {
        enrollmentScreen()
        field("Código generado en el portal administrativo").performTextInput("ENR-4821")
        click("VALIDAR CÓDIGO")
        // A valid code fills in the invited person's name, unit and document, which proves the
        // code resolved before any capture.
        waitFor("Carlos Ruiz · Torre 2 · Apto 303")
        waitFor("CC 1020304050")
        // A single face in the front camera scene is what completes the demo capture.
        CameraScene.front = Scene(faces = 1)
        waitFor("Captura demo asociada a la invitación.")
        // The same code is now used, so validating it again is refused with the same message as an
        // unknown code.
        click("VALIDAR CÓDIGO")
        waitFor("Código inválido, vencido o ya utilizado.")
        // Replacement rather than input is needed because the field still holds the previous code.
        field("Código generado en el portal administrativo").performTextReplacement("ENR-9999")
        click("VALIDAR CÓDIGO")
        waitFor("Código inválido, vencido o ya utilizado.")
    }

    @Test fun theRecognitionTestAnswersWhetherAFaceIsRegisteredBeforeAndAfterDelete() {
        enrollmentScreen()
        field("Código generado en el portal administrativo").performTextInput("ENR-7310")
        click("VALIDAR CÓDIGO")
        waitFor("Marta Díaz")
        CameraScene.front = Scene(faces = 1)
        waitFor("Captura demo asociada a la invitación.")
        // The recognition check answers only whether any face is stored on this device, not whose
        // face it is.
        click("PROBAR RECONOCIMIENTO")
        waitFor("Hay un rostro registrado en esta tableta.")
        click("VOLVER")
        click("Eliminar rostro registrado")
        waitFor("Rostro registrado eliminado.")
        click("PROBAR RECONOCIMIENTO")
        waitFor("No hay ningún rostro registrado en esta tableta.")
        click("VOLVER")
        click("VOLVER AL INICIO")
        waitFor("SOY VISITANTE")
    }
}
