// ML Kit stand-in (stubs/): the Latin script options.
package com.google.mlkit.vision.text.latin

class TextRecognizerOptions private constructor() {
    companion object { @JvmField val DEFAULT_OPTIONS = TextRecognizerOptions() }
}
