/*
 * Holds one enrollment's capture token and identity document fields as a value.
 */
package com.quatelor

data class EnrollmentCaptureSession(
    val captureToken:String,val fullName:String,val unitLabel:String,
    val documentType:String,val documentNumber:String
)
