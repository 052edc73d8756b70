// Camera stand-in (stubs/): binds use cases and, while an ImageAnalysis is bound, feeds it frames of the
// camera's scene (stubs.camera.CameraScene) every 100 ms, as a camera does.
package androidx.camera.lifecycle

import android.content.Context
import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.UseCase
import androidx.concurrent.futures.ResolvableFuture
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.google.common.util.concurrent.ListenableFuture
import stubs.camera.CameraScene
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

class ProcessCameraProvider private constructor() {
    private val bound = ConcurrentHashMap<ImageAnalysis, CameraSelector>()

    init {
        Executors.newSingleThreadScheduledExecutor { Thread(it, "camera-stand-in").apply { isDaemon = true } }
            .scheduleWithFixedDelay({
                for ((analysis, selector) in bound) {
                    val scene = if (selector == CameraSelector.DEFAULT_FRONT_CAMERA) CameraScene.front else CameraScene.back
                    if (!analysis.feed(scene)) bound.remove(analysis)
                }
            }, 0, 100, TimeUnit.MILLISECONDS)
    }

    fun bindToLifecycle(owner: LifecycleOwner, selector: CameraSelector, vararg useCases: UseCase): Camera {
        useCases.filterIsInstance<ImageAnalysis>().forEach { bound[it] = selector }
        owner.lifecycle.addObserver(LifecycleEventObserver { _, event -> if (event == Lifecycle.Event.ON_DESTROY) unbindAll() })
        return Camera()
    }

    fun unbindAll() = bound.clear()

    companion object {
        private val instance by lazy { ProcessCameraProvider() }
        fun getInstance(context: Context): ListenableFuture<ProcessCameraProvider> =
            ResolvableFuture.create<ProcessCameraProvider>().apply { set(instance) }
    }
}
