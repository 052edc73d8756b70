/*
 * Holds one submit outcome, with every field optional and defaulting to null.
 */
package com.quatelor

data class SubmitRequestResult(
    val eventId: String? = null, val visitorRetryToken: String? = null, val error: String? = null
)
