// ML Kit stand-in (stubs/): a barcode in a scene; an AAMVA PDF417 payload gives its driver's licence fields.
package com.google.mlkit.vision.barcode.common

class Barcode(val format: Int, val rawValue: String? = null, val rawBytes: ByteArray? = rawValue?.toByteArray(Charsets.ISO_8859_1)) {
    class DriverLicense(val licenseNumber: String?, val firstName: String?, val middleName: String?, val lastName: String?)

    val driverLicense: DriverLicense? = rawValue?.takeIf { format == FORMAT_PDF417 && it.startsWith("@") && "ANSI " in it }?.let { raw ->
        fun element(id: String) = Regex("$id([^\\n\\r]*)").find(raw)?.groupValues?.get(1)?.trim()?.ifEmpty { null }
        DriverLicense(element("DAQ"), element("DAC") ?: element("DCT"), element("DAD"), element("DCS"))
    }

    companion object {
        const val FORMAT_QR_CODE = 256
        const val FORMAT_PDF417 = 2048
    }
}
