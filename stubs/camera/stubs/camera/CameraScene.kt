// Camera stand-in (stubs/): no camera here, so what the front and the back camera see is a scene that a
// run or a test sets. While a camera is bound, ProcessCameraProvider feeds frames of its scene to the
// ImageAnalysis analyzer; the ML Kit stand-ins report only what a frame's scene holds.
package stubs.camera

import android.media.Image
import com.google.mlkit.vision.barcode.common.Barcode
import com.google.mlkit.vision.face.FaceDetector
import com.google.mlkit.vision.text.Text
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executor

/** What one camera sees: how many faces, which barcodes, which lines of text (with their boxes). */
data class Scene(val faces: Int = 0, val barcodes: List<Barcode> = emptyList(), val textLines: List<Text.Line> = emptyList())

object CameraScene {
    @Volatile var front = Scene()
    @Volatile var back = Scene()
    /** Every executor that an analyzer was set on, so that a run can see that each was shut down. */
    val analyzerExecutors: MutableList<Executor> = CopyOnWriteArrayList()
    /** Every face detector that was made, so that a run can see that each was closed. */
    val faceDetectors: MutableList<FaceDetector> = CopyOnWriteArrayList()
}

/** A frame: the scene it shows stands in for the pixels. */
class SceneImage(val scene: Scene) : Image() {
    override fun getFormat() = 35 // YUV_420_888
    override fun getWidth() = 1280
    override fun getHeight() = 720
    override fun getTimestamp() = System.nanoTime()
    override fun getTransform() = 0
    override fun getScalingMode() = 0
    override fun getPlanes(): Array<Plane> = emptyArray()
    override fun close() {}
}
