/*
 * Handles the result of saving a visitor photo to a file: on success it sends the file's path to
 * the caller, and on failure it clears the shared captured flag.
 */
package com.quatelor

import android.content.Context
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.core.content.ContextCompat
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean

internal class VisitorPhotoSavedCallback(
    private val context:Context,private val onPhotoCaptured:(String)->Unit,private val output:File,private val captured:AtomicBoolean
):ImageCapture.OnImageSavedCallback{
    override fun onImageSaved(result:ImageCapture.OutputFileResults){
        // The main executor makes onPhotoCaptured run on the main thread.
        ContextCompat.getMainExecutor(context).execute{onPhotoCaptured(output.absolutePath)}
    }
    /**
     * On failure the callback is not invoked at all; only the flag is reset.
     */
    override fun onError(exception:ImageCaptureException){captured.set(false)}
}
