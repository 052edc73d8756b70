/*
 * Resolves the entered enrollment code against the community token, then publishes the session, an
 * error message and the cleared loading flag to Compose state.
 */
package com.quatelor

import androidx.compose.runtime.MutableState

internal suspend fun resolveAuthorizedEnrollment(
    communityToken: String,
    enrollmentCode: MutableState<String>,
    enrollmentSession: MutableState<EnrollmentCaptureSession?>,
    enrollmentError: MutableState<String?>,
    enrollmentLoading: MutableState<Boolean>
) {
    val session = resolveEnrollmentCode(enrollmentCode.value, communityToken)
    enrollmentSession.value = session
    // A null session sets the error, and a found session clears any earlier error.
    enrollmentError.value = if (session == null) "Código inválido, vencido o ya utilizado." else null
    enrollmentLoading.value = false
}
