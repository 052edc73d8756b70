/*
 * Submits the visitor's name, document, document type and destination as a RESIDENT_APPROVAL
 * request, then copies the outcome into the screen's state holders. The error, event id and retry
 * token are overwritten on every call, so values left from an earlier request are replaced even
 * with null. The spoken confirmation plays only when no error came back.
 */
package com.quatelor

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

internal suspend fun receptionSubmitRequest(
    communityToken: String, operatingCountry: String,
    name: MutableState<String>, document: MutableState<String>,
    documentType: MutableState<String>, destination: MutableState<String>,
    result: MutableState<String?>, requestId: MutableState<String?>,
    visitorRetryToken: MutableState<String?>, accessStatus: MutableState<String>,
    sending: MutableState<Boolean>, stopSpeech: () -> Unit,
    speak: (String) -> Unit, scope: CoroutineScope,
    isEnglishAvatarSpeaking: MutableState<Boolean>,
    instructionClipRes: MutableIntState,
    instructionClipRequest: MutableIntState
) {
    val submitted = submitRequest(
        name.value, document.value, documentType.value,
        destination.value, null, false, "RESIDENT_APPROVAL",
        communityToken, operatingCountry,
        if (IS_ENGLISH) "en" else "es"
    )
    result.value = submitted.error
    requestId.value = submitted.eventId
    visitorRetryToken.value = submitted.visitorRetryToken
    // The status moves to pending only when an event id exists, so a failed submit leaves
    // accessStatus unchanged.
    if (submitted.eventId != null) accessStatus.value = "PENDING_RESIDENT_APPROVAL"
    sending.value = false
    if (result.value == null) {
        speakInstruction(stopSpeech, speak, scope, isEnglishAvatarSpeaking, instructionClipRes, instructionClipRequest, "Solicitud enviada al residente. Espere su autorización.")
    }
}
