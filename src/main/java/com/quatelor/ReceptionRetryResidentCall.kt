/*
 * Asks the backend to ring the resident again for an existing visitor request, passing its id, the
 * community token and the stored retry token. On success, both the access status and the last
 * announced status become PENDING_RESIDENT_APPROVAL and a retry message is spoken. On failure, an
 * error text is stored in result instead.
 */
package com.quatelor

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

internal suspend fun receptionRetryResidentCall(
    id: String, communityToken: String,
    visitorRetryToken: MutableState<String?>, accessStatus: MutableState<String>,
    lastAnnouncedAccessStatus: MutableState<String>, stopSpeech: () -> Unit,
    speak: (String) -> Unit, scope: CoroutineScope,
    isEnglishAvatarSpeaking: MutableState<Boolean>,
    instructionClipRes: MutableIntState,
    instructionClipRequest: MutableIntState,
    result: MutableState<String?>, sending: MutableState<Boolean>
) {
    val retried = retryResidentCall(id, communityToken, visitorRetryToken.value)
    if (retried) {
        accessStatus.value = "PENDING_RESIDENT_APPROVAL"
        lastAnnouncedAccessStatus.value = "PENDING_RESIDENT_APPROVAL"
        speakInstruction(stopSpeech, speak, scope, isEnglishAvatarSpeaking, instructionClipRes, instructionClipRequest, "Intentando llamar nuevamente al residente.")
    } else {
        result.value = "No fue posible iniciar la nueva llamada. Inténtelo nuevamente."
    }
    // Sending is reset on both paths, whether or not the new call started.
    sending.value = false
}
