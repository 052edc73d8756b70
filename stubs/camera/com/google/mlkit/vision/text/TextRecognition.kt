// ML Kit stand-in (stubs/): reports the lines of text of a frame's scene, with their boxes, as one block.
package com.google.mlkit.vision.text

import android.graphics.Rect
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.text.latin.TextRecognizerOptions
import java.io.Closeable

class Text(val text: String, val textBlocks: List<TextBlock>) {
    class TextBlock(val lines: List<Line>)
    class Line(val text: String, val boundingBox: Rect?)
}

class TextRecognizer internal constructor() : Closeable {
    @Volatile private var closed = false
    fun process(image: InputImage): Task<Text> {
        if (closed) return Tasks.forException(IllegalStateException("TextRecognizer is closed"))
        val lines = image.scene.textLines
        return Tasks.forResult(Text(lines.joinToString("\n") { it.text }, if (lines.isEmpty()) emptyList() else listOf(Text.TextBlock(lines))))
    }
    override fun close() { closed = true }
}

object TextRecognition {
    fun getClient(options: TextRecognizerOptions) = TextRecognizer()
}
