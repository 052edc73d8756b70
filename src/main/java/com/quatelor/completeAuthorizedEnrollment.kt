/*
 * Completes a demo enrollment from a capture session's token and writes a Spanish status message
 * to the shared result state.
 */
package com.quatelor

import androidx.compose.runtime.MutableState

internal suspend fun completeAuthorizedEnrollment(
    session: EnrollmentCaptureSession,
    result: MutableState<String>,
    enrollmentSession: MutableState<EnrollmentCaptureSession?>
) {
    val completed = completeDemoEnrollment(session.captureToken)
    result.value = if (completed) {
        "Captura demo asociada a la invitación. El acceso automático continúa bloqueado."
    } else {
        "La foto local se guardó, pero no se pudo completar la invitación."
    }
    // The session is cleared only on success, so after a failed completion it stays in state.
    if (completed) enrollmentSession.value = null
}
