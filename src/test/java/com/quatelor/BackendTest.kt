/*
 * Calls the reception and enrollment handler functions directly, with freshly made state holders
 * and no screen, against the local KioskServer. Each call writes its outcome into the state
 * objects it receives, and the assertions read them right after the call returns. This lets the
 * test check refusals that the UI flow reaches only once per run.
 */
package com.quatelor

import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test

/** The refusals that the handler functions get from the server for what the screens can't show twice. */
class BackendTest : KioskTest() {
    /**
     * The positional arguments follow the handler's parameter order. The state holders named here
     * are the ones the assertions read, and the rest are throwaway holders and no-op callbacks.
     */
    @Test fun aWrongRetryTokenAnExpiredCodeAndASecondCompletionAreRefused() = runBlocking {
        val result = mutableStateOf<String?>(null)
        val requestId = mutableStateOf<String?>(null)
        val retryToken = mutableStateOf<String?>(null)
        val status = mutableStateOf("")
        receptionSubmitRequest(
            "tok-torres-del-parque", "CO", mutableStateOf("Ana"), mutableStateOf("52123456"), mutableStateOf("Cédula"),
            mutableStateOf("Torre 1 · Apto 101"), result, requestId, retryToken, status, mutableStateOf(true),
            {}, {}, MainScope(), mutableStateOf(false), mutableIntStateOf(0), mutableIntStateOf(0)
        )
        assertEquals("PENDING_RESIDENT_APPROVAL", status.value)
        // Overwriting the token that the submission returned makes the server reject the retry,
        // which shows a mismatched token is refused even for a valid request id.
        retryToken.value = "not-the-token"
        receptionRetryResidentCall(
            requestId.value!!, "tok-torres-del-parque", retryToken, status, mutableStateOf(""), {}, {}, MainScope(),
            mutableStateOf(false), mutableIntStateOf(0), mutableIntStateOf(0), result, mutableStateOf(true)
        )
        assertEquals("No fue posible iniciar la nueva llamada. Inténtelo nuevamente.", result.value)

        val session = mutableStateOf<EnrollmentCaptureSession?>(null)
        val error = mutableStateOf<String?>(null)
        resolveAuthorizedEnrollment("tok-torres-del-parque", mutableStateOf("ENR-0001"), session, error, mutableStateOf(true))
        assertEquals("Código inválido, vencido o ya utilizado.", error.value)
        // A valid code sets session, and the later !! depends on that.
        resolveAuthorizedEnrollment("tok-torres-del-parque", mutableStateOf("ENR-4821"), session, error, mutableStateOf(true))
        val resolved = session.value!!
        val completion = mutableStateOf("")
        // The resolved session is kept in a local so the second call gets the same one. Only the
        // second, repeated completion yields the refusal asserted below.
        completeAuthorizedEnrollment(resolved, completion, session)
        completeAuthorizedEnrollment(resolved, completion, session)
        assertEquals("La foto local se guardó, pero no se pudo completar la invitación.", completion.value)
    }
}
