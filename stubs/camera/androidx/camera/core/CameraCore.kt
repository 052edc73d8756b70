// Camera stand-in (stubs/): the CameraX use cases that the app calls, members it calls only.
package androidx.camera.core

import android.graphics.Bitmap
import android.graphics.Color
import android.media.Image
import android.net.Uri
import android.util.Size
import stubs.camera.CameraScene
import stubs.camera.Scene
import stubs.camera.SceneImage
import java.io.File
import java.io.IOException
import java.util.concurrent.Executor
import java.util.concurrent.RejectedExecutionException
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

class CameraSelector private constructor(val lensFacing: Int) {
    companion object {
        @JvmField val DEFAULT_FRONT_CAMERA = CameraSelector(0)
        @JvmField val DEFAULT_BACK_CAMERA = CameraSelector(1)
    }
}

abstract class UseCase

class Preview private constructor() : UseCase() {
    interface SurfaceProvider
    var surfaceProvider: SurfaceProvider? = null; private set
    fun setSurfaceProvider(provider: SurfaceProvider?) { surfaceProvider = provider }
    class Builder { fun build() = Preview() }
}

class ImageInfo(val rotationDegrees: Int)

class ImageProxy(val image: Image?, val imageInfo: ImageInfo, private val onClose: () -> Unit) {
    fun close() = onClose()
}

class ImageAnalysis private constructor() : UseCase() {
    fun interface Analyzer { fun analyze(image: ImageProxy) }
    private var executor: Executor? = null
    private var analyzer: Analyzer? = null
    private val idle = AtomicBoolean(true)

    fun setAnalyzer(executor: Executor, analyzer: Analyzer) {
        this.executor = executor; this.analyzer = analyzer
        CameraScene.analyzerExecutors += executor
    }

    /** One frame of the scene at a time (only the latest is kept); false once the executor refuses it. */
    internal fun feed(scene: Scene): Boolean {
        val executor = executor ?: return true
        val analyzer = analyzer ?: return true
        if (!idle.compareAndSet(true, false)) return true
        return try {
            executor.execute { analyzer.analyze(ImageProxy(SceneImage(scene), ImageInfo(0)) { idle.set(true) }) }
            true
        } catch (e: RejectedExecutionException) { false }
    }

    class Builder {
        fun setTargetResolution(size: Size) = this
        fun setBackpressureStrategy(strategy: Int) = this
        fun build() = ImageAnalysis()
    }
    companion object { const val STRATEGY_KEEP_ONLY_LATEST = 0 }
}

class ImageCaptureException(val imageCaptureError: Int, message: String, cause: Throwable?) : Exception(message, cause)

class ImageCapture private constructor() : UseCase() {
    class OutputFileOptions private constructor(val file: File) {
        class Builder(private val file: File) { fun build() = OutputFileOptions(file) }
    }
    class OutputFileResults(val savedUri: Uri?)
    interface OnImageSavedCallback {
        fun onImageSaved(outputFileResults: OutputFileResults)
        fun onError(exception: ImageCaptureException)
    }

    /** Writes a small image of the frame to the given file, then calls back on the executor. */
    fun takePicture(options: OutputFileOptions, executor: Executor, callback: OnImageSavedCallback) = executor.execute {
        try {
            options.file.outputStream().use {
                Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.GRAY) }
                    .compress(Bitmap.CompressFormat.JPEG, 80, it)
            }
            callback.onImageSaved(OutputFileResults(Uri.fromFile(options.file)))
        } catch (e: IOException) {
            callback.onError(ImageCaptureException(1, e.message ?: "file", e))
        }
    }

    class Builder { fun build() = ImageCapture() }
}

class MeteringPoint(val x: Float, val y: Float)

open class MeteringPointFactory { fun createPoint(x: Float, y: Float) = MeteringPoint(x, y) }

class FocusMeteringAction private constructor(val point: MeteringPoint, val flags: Int, val autoCancelMillis: Long) {
    class Builder(private val point: MeteringPoint, private val flags: Int) {
        private var autoCancelMillis = 5_000L
        fun setAutoCancelDuration(duration: Long, unit: TimeUnit) = apply { autoCancelMillis = unit.toMillis(duration) }
        fun build() = FocusMeteringAction(point, flags, autoCancelMillis)
    }
    companion object { const val FLAG_AF = 1; const val FLAG_AE = 2 }
}

class CameraControl {
    @Volatile var zoomRatio = 1f; private set
    @Volatile var focusMetering: FocusMeteringAction? = null; private set
    fun setZoomRatio(ratio: Float) { zoomRatio = ratio }
    fun startFocusAndMetering(action: FocusMeteringAction) { focusMetering = action }
}

class Camera { val cameraControl = CameraControl() }
