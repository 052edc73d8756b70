// ML Kit stand-in (stubs/): reports a face for each face in a frame's scene.
package com.google.mlkit.vision.face

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.mlkit.vision.common.InputImage
import stubs.camera.CameraScene
import java.io.Closeable

class Face internal constructor()

class FaceDetectorOptions private constructor(val performanceMode: Int) {
    class Builder {
        private var performanceMode = PERFORMANCE_MODE_FAST
        fun setPerformanceMode(mode: Int) = apply { performanceMode = mode }
        fun build() = FaceDetectorOptions(performanceMode)
    }
    companion object { const val PERFORMANCE_MODE_FAST = 1 }
}

class FaceDetector internal constructor(val options: FaceDetectorOptions) : Closeable {
    @Volatile var closed = false
        private set
    fun process(image: InputImage): Task<List<Face>> =
        if (closed) Tasks.forException(IllegalStateException("FaceDetector is closed"))
        else Tasks.forResult(List(image.scene.faces) { Face() })
    override fun close() { closed = true }
}

object FaceDetection {
    fun getClient(options: FaceDetectorOptions) = FaceDetector(options).also { CameraScene.faceDetectors += it }
}
