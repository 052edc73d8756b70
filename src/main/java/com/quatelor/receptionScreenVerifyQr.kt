/*
 * Checks a scanned resident QR code against the community token, stores the outcome as a prefixed
 * string in shared state and has the passed speakInstruction function voice a Spanish message. On
 * success, the session is reset after an eight-second pause. On failure, only the error and
 * message are set, and the session is left as it is.
 */
package com.quatelor

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

internal suspend fun receptionScreenVerifyQr(
    raw: String,
    communityToken: String,
    speakInstruction: (
        () -> Unit,
        (String) -> Unit,
        CoroutineScope,
        MutableState<Boolean>,
        MutableIntState,
        MutableIntState,
        String
    ) -> Unit,
    resetSession: () -> Unit,
    residentQrResult: MutableState<String?>,
    stopSpeech: () -> Unit,
    speak: (String) -> Unit,
    scope: CoroutineScope,
    isEnglishAvatarSpeaking: MutableState<Boolean>,
    instructionClipRes: MutableIntState,
    instructionClipRequest: MutableIntState
) {
    // result.first is the success flag, and result.second is the text stored after the AUTHORIZED
    // or ERROR prefix.
    val result = verifyResidentQr(raw, communityToken)
    if (result.first) {
        residentQrResult.value = "AUTHORIZED:${result.second}"
        // The speech callbacks and state holders are passed through unchanged; this function adds
        // only the message text.
        speakInstruction(
            stopSpeech,
            speak,
            scope,
            isEnglishAvatarSpeaking,
            instructionClipRes,
            instructionClipRequest,
            "Acceso autorizado. La puerta está abierta. Por favor siga."
        )
        // This suspends the coroutine, so resetSession runs eight seconds after speakInstruction
        // returns, unless the coroutine is cancelled first.
        delay(8_000)
        resetSession()
    } else {
        // The error path never calls resetSession.
        residentQrResult.value = "ERROR:${result.second}"
        speakInstruction(
            stopSpeech,
            speak,
            scope,
            isEnglishAvatarSpeaking,
            instructionClipRes,
            instructionClipRequest,
            "No fue posible validar el código. Genere uno nuevo e intente nuevamente."
        )
    }
}
