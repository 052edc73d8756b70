package com.quatelor

import androidx.activity.compose.setContent
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.setValue
import com.google.mlkit.vision.barcode.common.Barcode
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import stubs.camera.CameraScene
import stubs.camera.Scene
import java.util.concurrent.ExecutorService

/** The camera composables as the stand-in feeds them, shown one after the other in place of AppRoot. */
class CameraTest : KioskTest() {
    private var camera by mutableIntStateOf(0)
    private val qrReads = mutableListOf<String>()
    private var faces = 0
    private val documentReads = mutableListOf<Pair<String, String?>>()

    private fun show(which: Int) {
        camera = which
        rule.waitForIdle()
    }

    @Test fun eachCameraReportsItsSceneAndLeavesNoRunningExecutor() {
        rule.runOnUiThread {
            rule.activity.setContent {
                when (camera) {
                    1 -> FacePresenceCamera { faces++ }
                    2 -> QrScannerCamera { qrReads += it }
                    3 -> DocumentScannerCamera("Automático", nameOnly = true) { number, name -> documentReads += number to name }
                    4 -> VisitorCaptureCamera { }
                }
            }
        }
        show(1)
        Thread.sleep(500)
        rule.waitForIdle()
        assertEquals(0, faces)
        CameraScene.front = Scene(faces = 1, barcodes = listOf(Barcode(Barcode.FORMAT_QR_CODE, "QR-TP-0001")))
        waitUntil { faces > 1 }
        show(2)
        waitUntil { qrReads.isNotEmpty() }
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
        show(0)
        assertEquals(4, CameraScene.analyzerExecutors.size)
        assertTrue(CameraScene.analyzerExecutors.all { (it as ExecutorService).isShutdown })
    }
}
