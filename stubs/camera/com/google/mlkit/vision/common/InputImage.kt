// ML Kit stand-in (stubs/): an image for the recognizers, holding the scene of the camera frame.
package com.google.mlkit.vision.common

import android.media.Image
import stubs.camera.Scene
import stubs.camera.SceneImage

class InputImage private constructor(val scene: Scene, val rotationDegrees: Int) {
    companion object {
        fun fromMediaImage(image: Image, rotationDegrees: Int) = InputImage((image as SceneImage).scene, rotationDegrees)
    }
}
