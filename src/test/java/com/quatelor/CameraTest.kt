/*
 * Mounts each camera composable in turn under the test activity, driven by the camera field.
 * CameraScene supplies what each camera sees. The callbacks record faces, QR texts and document
 * reads into the test's fields. After every camera has been shown and removed, the test checks
 * that all analyzer executors were shut down and all face detectors closed.
 */
package com.quatelor

import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.google.mlkit.vision.barcode.common.Barcode
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import stubs.camera.CameraScene
import stubs.camera.Scene
import java.util.concurrent.ExecutorService

/** The camera composables as the stand-in feeds them, shown one after the other in place of AppRoot. */
class CameraTest : KioskTest() {
    /**
     * This selects which camera the content block shows. 0 matches no branch, so it removes every
     * camera.
     */
    private var camera by mutableIntStateOf(0)
    /**
     * Changing this value recomposes the mounted camera with a new size without switching to
     * another camera.
     */
    private var size by mutableIntStateOf(100)
    private val qrReads = mutableListOf<String>()
    private var faces = 0
    private val documentReads = mutableListOf<Pair<String, String?>>()

    private fun show(which: Int) {
        camera = which
        rule.waitForIdle()
    }

    @Test fun eachCameraReportsItsSceneAndLeavesNoRunningExecutorOrOpenDetector() {
        // setContent replaces AppRoot for this test. Reading camera and size inside it makes later
        // writes recompose the block.
        rule.runOnUiThread {
            rule.activity.setContent {
                when (camera) {
                    1 -> FacePresenceCamera(Modifier.size(size.dp)) { faces++ }
                    2 -> QrScannerCamera { qrReads += it }
                    3 -> DocumentScannerCamera("Automático", nameOnly = true) { number, name -> documentReads += number to name }
                    4 -> VisitorCaptureCamera(Modifier.size(size.dp)) { }
                }
            }
        }
        show(1)
        size = 120 // a recomposition keeps the camera's detector and executor
        rule.waitForIdle()
        // The half-second pause gives the analyzer time to run on the empty front scene. Zero
        // faces after it shows that an empty frame never fires the callback.
        Thread.sleep(500)
        rule.waitForIdle()
        assertEquals(0, faces)
        CameraScene.front = Scene(faces = 1, barcodes = listOf(Barcode(Barcode.FORMAT_QR_CODE, "QR-TP-0001")))
        // Waiting for more than one report shows that the face callback keeps firing while the
        // face stays in view.
        waitUntil { faces > 1 }
        show(2)
        waitUntil { qrReads.isNotEmpty() }
        // The QR code stays in view for this pause, yet the list holds it once, so a repeated code
        // is not reported again.
        Thread.sleep(500)
        rule.waitForIdle()
        assertEquals(listOf("QR-TP-0001"), qrReads)
        CameraScene.back = idFront
        show(3)
        waitUntil { documentReads.isNotEmpty() }
        // The front's number and name, joined as the code joins them (its emptied separator leaves them whole).
        assertTrue(documentReads.single().first.startsWith("1020304050"))
        assertEquals(null, documentReads.single().second)
        show(4)
        size = 100
        rule.waitForIdle()
        // Removing all cameras from composition is what triggers their cleanup. Four cameras were
        // shown and four executors are counted, so the size changes did not add executors.
        show(0)
        assertEquals(4, CameraScene.analyzerExecutors.size)
        assertTrue(CameraScene.analyzerExecutors.all { (it as ExecutorService).isShutdown })
        assertEquals(2, CameraScene.faceDetectors.size)
        assertTrue(CameraScene.faceDetectors.all { it.closed })
    }
}
