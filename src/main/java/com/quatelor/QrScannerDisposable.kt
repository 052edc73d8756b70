/*
 * Ends a QR scan effect by unbinding the provider held in a one-slot array, closing the scanner
 * and stopping the executor; a null slot skips the unbinding.
 */
package com.quatelor

import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.compose.runtime.DisposableEffectResult
import com.google.mlkit.vision.barcode.BarcodeScanner
import java.util.concurrent.ExecutorService

internal class QrScannerDisposable(
    private val providers:Array<ProcessCameraProvider?>,private val scanner:BarcodeScanner,private val executor:ExecutorService
):DisposableEffectResult{
    override fun dispose(){providers[0]?.unbindAll();scanner.close();executor.shutdown()}
}
