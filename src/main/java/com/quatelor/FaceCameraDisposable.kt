/*
 * Closes the face detector and shuts down its analysis executor when the owning Compose effect is
 * disposed.
 */
package com.quatelor

import androidx.compose.runtime.DisposableEffectResult
import com.google.mlkit.vision.face.FaceDetector
import java.util.concurrent.ExecutorService

internal class FaceCameraDisposable(
    private val detector:FaceDetector,private val executor:ExecutorService
):DisposableEffectResult{
    override fun dispose(){detector.close();executor.shutdown()}
}
