/*
 * Releases a document scanner's camera and recognition resources when its Compose effect ends: it
 * unbinds the camera provider, closes both recognizers and shuts down the executor.
 */
package com.quatelor

import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.compose.runtime.DisposableEffectResult
import com.google.common.util.concurrent.ListenableFuture
import com.google.mlkit.vision.barcode.BarcodeScanner
import com.google.mlkit.vision.text.TextRecognizer
import java.util.concurrent.ExecutorService

internal class DocumentScannerDisposable(
    private val providerFutureHolder:Array<ListenableFuture<ProcessCameraProvider>?>,
    private val barcodeScanner:BarcodeScanner,private val textRecognizer:TextRecognizer,
    private val executor:ExecutorService
):DisposableEffectResult{
    override fun dispose(){
        // The future sits in a one-slot array, and unbinding happens only if it has completed, so
        // dispose never blocks on get().
        providerFutureHolder[0]?.let{if(it.isDone)it.get().unbindAll()}
        barcodeScanner.close(); textRecognizer.close(); executor.shutdown()
    }
}
