// Camera stand-in (stubs/): a plain dark view where the camera's picture would be.
package androidx.camera.view

import android.content.Context
import android.graphics.Color
import android.view.View
import androidx.camera.core.MeteringPointFactory
import androidx.camera.core.Preview

class PreviewView(context: Context) : View(context) {
    enum class ScaleType { FILL_CENTER, FIT_CENTER }
    enum class ImplementationMode { PERFORMANCE, COMPATIBLE }
    var scaleType = ScaleType.FILL_CENTER
    var implementationMode = ImplementationMode.PERFORMANCE
    val surfaceProvider: Preview.SurfaceProvider = object : Preview.SurfaceProvider {}
    val meteringPointFactory = MeteringPointFactory()

    init { setBackgroundColor(Color.DKGRAY) }
}
