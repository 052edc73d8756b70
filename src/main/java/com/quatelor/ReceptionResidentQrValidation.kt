/*
 * Runs the resident QR check in two stages. It marks residentQrResult as VALIDATING, announces the
 * check, and waits two seconds. It then writes an AUTHORIZED result with a resident and unit label
 * and announces that the door is open.
 */
package com.quatelor

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

internal suspend fun receptionResidentQrValidation(
    residentQrResult: MutableState<String?>,
    stopSpeech: () -> Unit, speak: (String) -> Unit, scope: CoroutineScope,
    isEnglishAvatarSpeaking: MutableState<Boolean>,
    instructionClipRes: MutableIntState,
    instructionClipRequest: MutableIntState
) {
    residentQrResult.value = "VALIDATING"
    speakInstruction(stopSpeech, speak, scope, isEnglishAvatarSpeaking, instructionClipRes, instructionClipRequest, "Código detectado. Validando la credencial de residente.")
    // The suspend delay keeps VALIDATING visible for two seconds before the result replaces it.
    kotlinx.coroutines.delay(2000)
    // DEMO: resultado de validación simulado, siempre AUTHORIZED.
    residentQrResult.value = "AUTHORIZED:Residente demo · Unidad 101"
    speakInstruction(stopSpeech, speak, scope, isEnglishAvatarSpeaking, instructionClipRes, instructionClipRequest, "Acceso autorizado. La puerta está abierta. Por favor siga.")
}
