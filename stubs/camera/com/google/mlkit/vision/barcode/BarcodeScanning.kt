// ML Kit stand-in (stubs/): reports the barcodes of a frame's scene that are of the formats asked for.
package com.google.mlkit.vision.barcode

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.mlkit.vision.barcode.common.Barcode
import com.google.mlkit.vision.common.InputImage
import java.io.Closeable

class BarcodeScannerOptions private constructor(val formats: Int) {
    class Builder {
        private var formats = 0
        fun setBarcodeFormats(format: Int, vararg moreFormats: Int) = apply { formats = moreFormats.fold(format, Int::or) }
        fun build() = BarcodeScannerOptions(formats)
    }
}

class BarcodeScanner internal constructor(private val options: BarcodeScannerOptions) : Closeable {
    @Volatile private var closed = false
    fun process(image: InputImage): Task<List<Barcode>> =
        if (closed) Tasks.forException(IllegalStateException("BarcodeScanner is closed"))
        else Tasks.forResult(image.scene.barcodes.filter { it.format and options.formats != 0 })
    override fun close() { closed = true }
}

object BarcodeScanning {
    fun getClient(options: BarcodeScannerOptions) = BarcodeScanner(options)
}
