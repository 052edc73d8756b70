package com.quatelor

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

/**
 * The backend's address, read from the manifest's meta-data com.quatelor.SERVER_URL when AppRoot
 * starts.
 */
@Volatile var SERVER_URL = ""

/**
 * Posts the fields form-encoded (null as empty) off the main thread and reads the JSON answer; an
 * answer with an error status is read from the error stream, and an unreachable server gives an
 * error of its own.
 */
private suspend fun post(path: String, vararg fields: Pair<String, Any?>): JSONObject = withContext(Dispatchers.IO) {
    val connection = URL(SERVER_URL + path).openConnection() as HttpURLConnection
    try {
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.connectTimeout = 10_000
        connection.readTimeout = 10_000
        val body = fields.joinToString("&") { (key, value) -> key + "=" + URLEncoder.encode(value?.toString() ?: "", "UTF-8") }
        connection.outputStream.use { it.write(body.toByteArray()) }
        val answer = if (connection.responseCode < 400) connection.inputStream else connection.errorStream
        JSONObject(answer.bufferedReader().use { it.readText() })
    } catch (e: Exception) {
        JSONObject().put("error", tx("No fue posible conectar con el servidor.", "The server could not be reached."))
    } finally {
        connection.disconnect()
    }
}

private fun JSONObject.text(key: String): String? = if (isNull(key)) null else getString(key)

/** The community of an admin account and its token, or the server's error. */
suspend fun authenticateCommunity(
    register: Boolean, communityName: String, country: String, city: String, adminName: String,
    email: String, password: String
): Pair<CommunityAuth?, String?> {
    val answer = post(
        "community/auth", "register" to register, "communityName" to communityName, "country" to country,
        "city" to city, "adminName" to adminName, "email" to email, "password" to password
    )
    val token = answer.text("token") ?: return null to answer.text("error")
    return CommunityAuth(token, answer.getString("communityName")) to null
}

/** The community's units and properties that a visitor can go to; null when they can't be loaded. */
suspend fun loadProperties(communityToken: String): List<String>? {
    val properties = post("community/properties", "communityToken" to communityToken).optJSONArray("properties")
        ?: return null
    return List(properties.length()) { properties.getString(it) }
}

/** Sends a visitor's request; the answer holds its event id and retry token, or the error. */
suspend fun submitRequest(
    fullName: String, documentNumber: String, documentType: String, destination: String,
    photoPath: String?, preAuthorized: Boolean, approvalMode: String, communityToken: String,
    operatingCountry: String, language: String
): SubmitRequestResult {
    val answer = post(
        "visitor/request", "fullName" to fullName, "documentNumber" to documentNumber,
        "documentType" to documentType, "destination" to destination, "photoPath" to photoPath,
        "preAuthorized" to preAuthorized, "approvalMode" to approvalMode, "communityToken" to communityToken,
        "operatingCountry" to operatingCountry, "language" to language
    )
    return SubmitRequestResult(answer.text("eventId"), answer.text("visitorRetryToken"), answer.text("error"))
}

/** The status of a visitor's request (PENDING_RESIDENT_APPROVAL, AUTHORIZED, REJECTED, NO_ANSWER). */
suspend fun requestStatus(eventId: String, communityToken: String): String? =
    post("visitor/status", "eventId" to eventId, "communityToken" to communityToken).text("status")

/** Calls the resident again; true when the server put the request back to pending. */
suspend fun retryResidentCall(eventId: String, communityToken: String, visitorRetryToken: String?): Boolean =
    post("visitor/retry", "eventId" to eventId, "communityToken" to communityToken, "visitorRetryToken" to visitorRetryToken)
        .optBoolean("ok")

/** A resident's QR code: true with the resident and unit, or false with the error. */
suspend fun verifyResidentQr(raw: String, communityToken: String): Pair<Boolean, String> {
    val answer = post("resident/qr", "code" to raw, "communityToken" to communityToken)
    val resident = answer.text("resident") ?: return false to (answer.text("error") ?: "")
    return true to "$resident · ${tx("Unidad", "Unit")} ${answer.getString("unit")}"
}

/** The invited person that an enrollment code stands for, or null when the code is not valid. */
suspend fun resolveEnrollmentCode(code: String, communityToken: String): EnrollmentCaptureSession? {
    val answer = post("enrollment/resolve", "code" to code, "communityToken" to communityToken)
    val captureToken = answer.text("captureToken") ?: return null
    return EnrollmentCaptureSession(
        captureToken, answer.getString("fullName"), answer.getString("unitLabel"),
        answer.getString("documentType"), answer.getString("documentNumber")
    )
}

/** Completes the invitation of a capture token; true once. */
suspend fun completeDemoEnrollment(captureToken: String): Boolean =
    post("enrollment/complete", "captureToken" to captureToken).optBoolean("ok")

/** Asks the server to place a call to FRONT_DESK or MANAGEMENT; true when it was placed. */
suspend fun requestCall(target: String, communityToken: String): Boolean =
    post("assistance/call", "target" to target, "communityToken" to communityToken).optBoolean("ok")
