/*
 * Closes the visitor face detector and shuts down its executor when the Compose effect is
 * disposed.
 */
package com.quatelor

import androidx.compose.runtime.DisposableEffectResult
import com.google.mlkit.vision.face.FaceDetector
import java.util.concurrent.ExecutorService

internal class VisitorCaptureDisposable(private val detector:FaceDetector,private val executor:ExecutorService): DisposableEffectResult{override fun dispose(){detector.close();executor.shutdown()}}
