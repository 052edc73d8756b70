/*
 * Four composables tie CameraX to ML Kit: one reports face presence, one reads identity documents,
 * one photographs a visitor once a face appears, and one reads a QR code. Each one gets the camera
 * provider asynchronously, binds a preview plus an ImageAnalysis use case, turns every analysed
 * frame into an InputImage and hands it to a face detector, barcode scanner or text recognizer
 * that is remembered across recompositions. The document and QR scanners use atomic flags so that
 * only one ML Kit task runs at a time and only one result is delivered, posted to the main
 * executor. The private parsers turn PDF417 payloads, AAMVA fields and OCR or MRZ text into a
 * "number, tab, name" string that the document scanner later splits.
 */
package com.quatelor

import android.content.Context
import android.util.Size
import androidx.camera.core.CameraSelector
import androidx.camera.core.FocusMeteringAction
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageCapture
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import com.google.mlkit.vision.barcode.BarcodeScannerOptions
import com.google.mlkit.vision.barcode.BarcodeScanning
import com.google.mlkit.vision.barcode.common.Barcode
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.face.FaceDetection
import com.google.mlkit.vision.face.FaceDetectorOptions
import com.google.mlkit.vision.text.Text
import com.google.mlkit.vision.text.TextRecognition
import com.google.mlkit.vision.text.latin.TextRecognizerOptions
import java.io.File
import java.util.Locale
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.text.Charsets
import kotlin.text.Regex
import kotlin.text.RegexOption

/**
 * Vista de cámara frontal con detección de rostros de ML Kit.
 *
 * Bindea CameraX (Preview + ImageAnalysis), procesa cada frame con
 * FaceDetector y llama a [onFaceDetected] cada vez que se detecta al menos
 * un rostro. Al salir de pantalla cierra el detector y el executor.
 */
@Composable
fun FacePresenceCamera(
    modifier: Modifier = Modifier,
    onFaceDetected: () -> Unit
) {
    // Remembered so that recomposition reuses the same detector client; the fast performance mode
    // is enough because only the presence of a face matters here.
    val detector = remember { FaceDetection.getClient(
        FaceDetectorOptions.Builder()
            .setPerformanceMode(FaceDetectorOptions.PERFORMANCE_MODE_FAST)
            .build()
    ) }
    // A single thread runs the analyzer, so frames are handed to ML Kit one after another and
    // never in parallel.
    val executor = remember { Executors.newSingleThreadExecutor() }

    // The lambda is keyed on the detector, executor and callback so a stable factory reaches
    // AndroidView; the camera is bound while the PreviewView is created.
    val factory = remember(detector, executor, onFaceDetected) {
        { context: Context ->
            PreviewView(context).also { previewView ->
                bindCamera(context, previewView, detector, executor, onFaceDetected)
            }
        }
    }

    AndroidView(factory = factory, modifier = modifier)

    // Keyed on Unit, the effect is set up once when the composable enters composition, and its
    // dispose result gets the same detector and executor that the analyzer uses.
    DisposableEffect(Unit) { FaceCameraDisposable(detector, executor) }
}

/**
 * Escanea en vivo el PDF417 de un documento de identidad (AAMVA o cédula
 * colombiana) o lee por OCR la zona MRZ de un pasaporte. Entrega número y
 * nombre vía [onDocumentRead] en la primera lectura válida.
 */
@Composable
fun DocumentScannerCamera(
    documentType: String,
    usMode: Boolean = false,
    /** Lee el nombre por OCR (en la cédula, también el número). */
    nameOnly: Boolean = false,
    modifier: Modifier = Modifier,
    onDocumentRead: (documentNumber: String, fullName: String?) -> Unit
) {
    // Estas instancias (recursos nativos de ML Kit, bits de estado) deben
    // sobrevivir a las recomposiciones.
    val cameraProviderFuture = remember { arrayOfNulls<com.google.common.util.concurrent.ListenableFuture<ProcessCameraProvider>?>(1) }
    // Both ML Kit tasks and the analyzer run off this one thread, which keeps reads of the shared
    // atomics in frame order.
    val executor = remember { Executors.newSingleThreadExecutor() }
    // Set by the analyzer before a task starts and cleared in the completion listener, so at most
    // one recognition is in flight and frames that arrive meanwhile are closed unprocessed.
    val processing = remember { java.util.concurrent.atomic.AtomicBoolean(false) }
    // Once a result has been delivered this stays true, so later frames are closed at once and
    // onDocumentRead fires a single time per composition.
    val delivered = remember { java.util.concurrent.atomic.AtomicBoolean(false) }
    // Counts only the frames that pass the gate in Automatic mode and picks which engine handles
    // each one.
    val automaticFrame = remember { java.util.concurrent.atomic.AtomicInteger(0) }
    // These references keep partial results between frames, so a number read on one frame and a
    // name read on a later frame can still be combined into one delivery.
    val observedIdentityNumber = remember { java.util.concurrent.atomic.AtomicReference<String?>(null) }
    val observedGivenNames = remember { java.util.concurrent.atomic.AtomicReference<String?>(null) }
    val observedSurnames = remember { java.util.concurrent.atomic.AtomicReference<String?>(null) }
    val observedPassportNumber = remember { java.util.concurrent.atomic.AtomicReference<String?>(null) }
    val observedPassportName = remember { java.util.concurrent.atomic.AtomicReference<String?>(null) }
    // Restricted to PDF417 so the scanner ignores other symbologies on the card.
    val scanner = remember {
        BarcodeScanning.getClient(BarcodeScannerOptions.Builder().setBarcodeFormats(Barcode.FORMAT_PDF417).build())
    }
    // Default Latin recognizer, used for MRZ lines and for the printed fields of the ID card.
    val textRecognizer = remember {
        TextRecognition.getClient(TextRecognizerOptions.DEFAULT_OPTIONS)
    }

    AndroidView(
        factory = { context ->
            PreviewView(context).also { previewView ->
                previewView.scaleType = PreviewView.ScaleType.FIT_CENTER
                // Modo COMPATIBLE: el preview se dibuja en un TextureView.
                previewView.implementationMode = PreviewView.ImplementationMode.COMPATIBLE
                // The future is also stored in the remembered holder so that the dispose result
                // can reach the provider.
                val future = ProcessCameraProvider.getInstance(context)
                cameraProviderFuture[0] = future
                // The listener runs on the main executor after the future completes, so
                // future.get() returns without blocking.
                future.addListener({
                    val provider = future.get()
                    val preview = Preview.Builder().build().also { it.setSurfaceProvider(previewView.surfaceProvider) }
                    // A high target resolution helps with dense PDF417 and small MRZ text;
                    // KEEP_ONLY_LATEST drops stale frames while the analyzer is busy.
                    val analysis = ImageAnalysis.Builder()
                        .setTargetResolution(Size(1920, 1080))
                        .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
                        .build()
                    analysis.setAnalyzer(executor) { frame ->
                        val media = frame.image
                        // A frame is skipped when it has no image, when a result has already been
                        // delivered, or when another task still holds the processing flag; each
                        // skipped frame must be closed or CameraX stops sending frames.
                        if (media == null || delivered.get() || !processing.compareAndSet(false, true)) {
                            frame.close()
                            return@setAnalyzer
                        }
                        // Passing the rotation lets ML Kit read the frame upright no matter how
                        // the sensor is oriented.
                        val image = InputImage.fromMediaImage(media, frame.imageInfo.rotationDegrees)
                        // In name-only mode every frame goes to OCR; the passport branch reads the
                        // name from the MRZ and the ID-card branch fills the shared references.
                        val task = if (nameOnly) {
                            textRecognizer.process(image).continueWith { task ->
                                val name = if (documentType == "Pasaporte") {
                                    extractPassportName(task.result.text)
                                } else {
                                    // The pair holds given names first and surnames second, and
                                    // each part overwrites its reference only when it was found on
                                    // this frame.
                                    val nameParts = extractColombianIdentityNameParts(task.result)
                                    nameParts.first?.let { observedGivenNames.set(it) }
                                    nameParts.second?.let { observedSurnames.set(it) }
                                    extractIdentityNumberFromOcr(task.result.text)?.let { observedIdentityNumber.set(it) }
                                    val assembled = listOfNotNull(observedGivenNames.get(), observedSurnames.get())
                                    // A name is produced only once both parts have been seen, on
                                    // this frame or an earlier one.
                                    if (assembled.size == 2) assembled.joinToString(" ") else null
                                }
                                // A passport result has an empty number in front of the tab, while
                                // an ID-card result also waits for a stored ID number and gives
                                // null until one exists.
                                if (documentType == "Pasaporte") name?.let { "\t$it" }
                                else {
                                    val number = observedIdentityNumber.get()
                                    name?.takeIf { number != null }?.let { "$number\t$it" }
                                }
                            }
                        } else if (documentType == "Automático") {
                            // Automático: PDF417 en la mayoría de frames; cada 8.º frame,
                            // OCR de pasaporte.
                            if (automaticFrame.incrementAndGet() % 8 == 0) {
                                // With the counter at 8, 16, 24 and so on the frame goes to
                                // passport OCR; every other counted frame goes to the PDF417
                                // scanner.
                                textRecognizer.process(image).continueWith { task ->
                                    val text = task.result.text
                                    // Number and name are kept apart across OCR frames, and a
                                    // result is returned only when both have been seen.
                                    extractPassportNumber(text)?.let { observedPassportNumber.set(it) }
                                    extractPassportName(text)?.let { observedPassportName.set(it) }
                                    val number = observedPassportNumber.get()
                                    val name = observedPassportName.get()
                                    if (number != null && name != null) "$number\t$name" else null
                                }
                            } else {
                                scanner.process(image).continueWith { task ->
                                    val barcode = task.result.firstOrNull { it.format == Barcode.FORMAT_PDF417 }
                                    // The Colombian parser runs only when the AAMVA parser
                                    // returned null for the same barcode.
                                    val aamva = barcode?.let { parseAamvaDriverLicense(it) }
                                    val colombian = if (aamva == null) barcode?.let(::parseColombianPdf417) else null
                                    // Prefijos para distinguir el origen de la lectura.
                                    when {
                                        // The prefix stays at the front of the string and ends up
                                        // in the number part handed to onDocumentRead.
                                        aamva != null -> "__USID__$aamva"
                                        colombian != null -> "__COID__$colombian"
                                        else -> null
                                    }
                                }
                            }
                        } else if (documentType == "Pasaporte") {
                            // Passport mode runs OCR on every gated frame and, as Automatic mode
                            // does, returns a value only after both MRZ number and name have been
                            // stored.
                            textRecognizer.process(image).continueWith { task ->
                                val text = task.result.text
                                val number = extractPassportNumber(text)
                                val name = extractPassportName(text)
                                number?.let { observedPassportNumber.set(it) }
                                name?.let { observedPassportName.set(it) }
                                val foundNumber = observedPassportNumber.get()
                                val foundName = observedPassportName.get()
                                if (foundNumber != null && foundName != null) {
                                    "$foundNumber\t$foundName"
                                } else {
                                    null // continúa leyendo
                                }
                            }
                        } else {
                            // Any other document type uses only the PDF417 scanner; a null result
                            // lets the next frame try again.
                            scanner.process(image).continueWith { task ->
                                val barcode = task.result.firstOrNull { it.format == Barcode.FORMAT_PDF417 }
                                // Primero intenta AAMVA y, si no, la cédula colombiana.
                                barcode?.let { parseAamvaDriverLicense(it) ?: parseColombianPdf417(it) }
                            }
                        }
                        // Null or blank values mean the frame gave nothing usable, and the gate
                        // stays open for the next frame.
                        task.addOnSuccessListener { value ->
                            // Entrega solo la primera lectura no vacía.
                            if (!value.isNullOrBlank() && delivered.compareAndSet(false, true)) {
                                // The string is cut into at most two parts, the number and the
                                // rest, which becomes the name.
                                val parts = value.split(*charArrayOf(), limit = 2)
                                val number = parts.firstOrNull() ?: ""
                                // A missing or blank name part is passed on as null instead of an
                                // empty string.
                                val foundName = parts.getOrNull(1)?.takeIf { it.isNotBlank() }
                                // The callback is posted to the main executor so the UI code that
                                // receives it runs on the main thread.
                                ContextCompat.getMainExecutor(context).execute {
                                    onDocumentRead(number, foundName)
                                }
                            }
                        }.addOnCompleteListener {
                            // The completion listener runs after success and after failure alike,
                            // so the flag is always released and the frame always closed, even
                            // when ML Kit throws.
                            processing.set(false)
                            frame.close()
                        }
                    }
                    // Unbinding first clears use cases that a previous bind on this provider left
                    // behind, so binding the same camera again does not fail.
                    provider.unbindAll()
                    // The back camera reads the document; the cast requires the hosting context to
                    // be a LifecycleOwner and throws otherwise.
                    val camera = provider.bindToLifecycle(context as LifecycleOwner, CameraSelector.DEFAULT_BACK_CAMERA, preview, analysis)
                    // A zoom of 1 resets any zoom ratio left on the camera.
                    camera.cameraControl.setZoomRatio(1f)
                    // Enfoque y medición one-shot al centro del preview, poco
                    // después de bindear la cámara.
                    previewView.postDelayed({
                        // The point (0.5, 0.5) is the centre of the view, where the document is
                        // expected to sit.
                        val center = previewView.meteringPointFactory.createPoint(0.5f, 0.5f)
                        val action = FocusMeteringAction.Builder(center, FocusMeteringAction.FLAG_AF or FocusMeteringAction.FLAG_AE)
                            .setAutoCancelDuration(3, TimeUnit.SECONDS)
                            .build()
                        // The AF and AE flags make autofocus and auto exposure meter on that
                        // point, and the action is cancelled automatically after 3 seconds.
                        camera.cameraControl.startFocusAndMetering(action)
                    }, 350)
                }, ContextCompat.getMainExecutor(context))
            }
        },
        modifier = modifier
    )

    // The remembered holder, scanner, recognizer and executor are passed to the dispose result
    // once, when the composable leaves composition.
    DisposableEffect(Unit) { DocumentScannerDisposable(cameraProviderFuture, scanner, textRecognizer, executor) }
}

/**
 * Prefers the driver-license fields that ML Kit has parsed and falls back to the raw payload when
 * they give no usable number.
 */
private fun parseAamvaDriverLicense(barcode: Barcode): String? {
    var documentNumber: String? = null
    // Starts out empty, so a license with a number but no name parts still returns "number, tab"
    // with nothing after it.
    var fullName = ""
    barcode.driverLicense?.let { dl ->
        // Número de licencia limpio, de 4 a 24 caracteres.
        dl.licenseNumber
            ?.trim()
            ?.replace(Regex(""), "")
            ?.takeIf { it.length in 4..24 }
            ?.let { documentNumber = it }
        // Blank parts are dropped before joining; for example first "ANA", no middle name and last
        // "DIAZ" give "ANA DIAZ".
        fullName = listOfNotNull(dl.firstName, dl.middleName, dl.lastName)
            .map { it.trim() }
            .filter { it.isNotBlank() }
            .joinToString(" ")
    }
    // Returns from the function as soon as a cleaned number of 4 to 24 characters exists.
    documentNumber?.let { return "$it\t$fullName" }
    // Sin número de licencia: se intenta el payload AAMVA crudo.
    return parseAamvaRaw(barcode.rawValue ?: "")
}

/**
 * Lee número y nombre de un payload AAMVA crudo.
 */
private fun parseAamvaRaw(raw: String): String? {
    // A blank payload returns null before any regex work is done.
    if (raw.isBlank()) return null
    // CRLF, lone CR and the 0x1E and 0x1D separator characters all become line feeds, so field
    // values end at a uniform line break.
    val payload = raw.replace("\r\n", "\n").replace('\r', '\n')
        .replace('\u001E', '\n').replace('\u001D', '\n')
    val knownCodes = ""
    // Looks up the value that follows a field code and returns it trimmed, or null when the value
    // is missing or blank.
    fun field(code: String): String? =
        Regex(code + "" + knownCodes + "|\$)", setOf(RegexOption.DOT_MATCHES_ALL, RegexOption.IGNORE_CASE))
            .find(payload)?.groupValues?.getOrNull(1)?.trim()?.takeIf { it.isNotBlank() }
    // Without a document number the whole parse returns null, even if name fields exist.
    val documentNumber = field("")
        ?.replace(Regex(""), "")
        ?: return null
    // Each name part tries a second field code when the first one is missing.
    val surname = field("") ?: field("")
    val givenFirst = field("") ?: field("")
    val middle = field("")
    // A full-name field wins; otherwise given name, middle name and surname are joined in that
    // order, skipping any that are null.
    val joinedName = field("")
        ?: listOfNotNull(givenFirst, middle, surname).joinToString(" ").trim()
    return "$documentNumber\t$joinedName"
}

/**
 * Decodifica el PDF417 de la cédula colombiana. Intenta primero con los bytes
 * crudos (ISO-8859-1) y usa como respaldo el texto ya convertido por ML Kit.
 */
private fun parseColombianPdf417(barcode: Barcode): String? {
    // At most two candidates are built, and distinct() drops the second one when both decode to
    // the same text.
    val candidates = buildList {
        // ISO-8859-1 maps each byte to exactly one character, so no byte of the binary payload is
        // lost or merged.
        barcode.rawBytes?.takeIf { it.isNotEmpty() }?.let { add(String(it, Charsets.ISO_8859_1)) }
        barcode.rawValue?.takeIf { it.isNotBlank() }?.let { add(it) }
    }.distinct()

    // The first candidate that parses wins, so the raw-byte decoding takes precedence over ML
    // Kit's text.
    for (candidate in candidates) {
        parseColombianPdf417Payload(candidate)?.let { return it }
    }
    return null
}

private fun parseColombianPdf417Payload(raw: String): String? {
    // NUL bytes are turned into spaces so that the regexes below see an ordinary string.
    val transportSafe = raw.replace('\u0000', ' ').replace(Regex(""), " ")
    val marker = Regex("", RegexOption.IGNORE_CASE)
    // Each marker occurrence is tried in turn, and the section always starts at the beginning of
    // the payload.
    for (markerMatch in marker.findAll(transportSafe).toList()) {
        // Texto desde el inicio del payload hasta el marcador.
        val section = transportSafe.substring(0, markerMatch.range.first)

        // A section without the expected number-and-name pattern moves on to the next marker.
        val fields = Regex("").find(section) ?: continue
        // Leading zeros are dropped, so "0001234567" becomes "1234567" with 7 digits, which passes
        // the range check below.
        val documentNumber = fields.groupValues[1].trimStart('0')
        // Numbers outside 6 to 10 digits after zero-trimming are rejected.
        if (documentNumber.length !in 6..10) continue
        val rawName = fields.groupValues[2].replace(Regex(""), " ").trim()
        // Tokens shorter than two characters are dropped and at most six are kept; fewer than two
        // tokens rejects this section.
        val names = rawName.split(Regex("")).filter { it.length >= 2 }.take(6)
        if (names.size < 2) continue
        // Reordena los tokens del nombre según cuántos haya.
        val assembled = when (names.size) {
            // With tokens A B the result is "B A", with A B C it is "C A B", and with A B C D it
            // is "C D A B": the first two tokens are moved to the end.
            2 -> "${names[1]} ${names[0]}"
            3 -> "${names[2]} ${names[0]} ${names[1]}"
            else -> "${names.drop(2).joinToString(" ")} ${names.take(2).joinToString(" ")}"
        }
        return "$documentNumber\t$assembled"
    }
    return null
}

/**
 * Cámara frontal que toma una foto del visitante en cuanto detecta un rostro
 * y entrega la ruta del archivo vía [onPhotoCaptured].
 */
@Composable
fun VisitorCaptureCamera(
    modifier: Modifier = Modifier,
    onPhotoCaptured: (String) -> Unit
) {
    // Fast-mode detector remembered across recompositions, used only to decide when to shoot.
    val detector = remember { FaceDetection.getClient(
        FaceDetectorOptions.Builder().setPerformanceMode(FaceDetectorOptions.PERFORMANCE_MODE_FAST).build()
    ) }
    val executor = remember { Executors.newSingleThreadExecutor() }
    // Set by the first frame with a face; while it is true, every frame is closed without
    // detection.
    val captured = remember { AtomicBoolean(false) }

    AndroidView(
        factory = { context ->
            PreviewView(context).also { previewView ->
                previewView.scaleType = PreviewView.ScaleType.FIT_CENTER
                val future = ProcessCameraProvider.getInstance(context)
                future.addListener({
                    val provider = future.get()
                    val preview = Preview.Builder().build().also { it.setSurfaceProvider(previewView.surfaceProvider) }
                    val imageCapture = ImageCapture.Builder().build()
                    val analysis = ImageAnalysis.Builder().setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST).build()
                    // Toma la foto en cuanto se detecta un rostro.
                    analysis.setAnalyzer(executor) { frame ->
                        val media = frame.image
                        // There is no in-flight flag here, so several detections can overlap, and
                        // the compareAndSet below lets only one of them take the picture.
                        if (media == null || captured.get()) {
                            frame.close()
                            return@setAnalyzer
                        }
                        val image = InputImage.fromMediaImage(media, frame.imageInfo.rotationDegrees)
                        detector.process(image)
                            .addOnSuccessListener { faces ->
                                if (faces.isNotEmpty() && captured.compareAndSet(false, true)) {
                                    // The millisecond timestamp in the cache-directory file name
                                    // keeps separate captures from overwriting each other.
                                    val file = File(context.cacheDir, "visitor_${System.currentTimeMillis()}.jpg")
                                    // The capture callback runs on the analyzer's executor and
                                    // gets the file and the captured flag along with the callback.
                                    imageCapture.takePicture(
                                        ImageCapture.OutputFileOptions.Builder(file).build(),
                                        executor,
                                        VisitorPhotoSavedCallback(context, onPhotoCaptured, file, captured)
                                    )
                                }
                            }
                            .addOnCompleteListener {
                                frame.close()
                            }
                    }
                    provider.unbindAll()
                    // Preview, still capture and analysis are bound together to the front camera
                    // so the photo is taken from the same camera that saw the face.
                    provider.bindToLifecycle(context as LifecycleOwner, CameraSelector.DEFAULT_FRONT_CAMERA, preview, imageCapture, analysis)
                }, ContextCompat.getMainExecutor(context))
            }
        },
        modifier = modifier
    )

    // Detector and executor go to the dispose result once, when the composable leaves composition.
    DisposableEffect(Unit) { VisitorCaptureDisposable(detector, executor) }
}

/**
 * Binds preview and face analysis to the front camera; unlike the other scanners it has no gate,
 * so every frame is analysed.
 */
private fun bindCamera(
    context: Context,
    previewView: PreviewView,
    detector: com.google.mlkit.vision.face.FaceDetector,
    executor: ExecutorService,
    onFaceDetected: () -> Unit
) {
    val providerFuture = ProcessCameraProvider.getInstance(context)
    providerFuture.addListener({
        val provider = providerFuture.get()
        val preview = Preview.Builder().build().also {
            it.setSurfaceProvider(previewView.surfaceProvider)
        }
        val analysis = ImageAnalysis.Builder()
            .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
            .build()
        analysis.setAnalyzer(executor) { imageProxy ->
            val mediaImage = imageProxy.image
            // Frames without an image are closed at once so the analyzer keeps receiving frames.
            if (mediaImage == null) {
                imageProxy.close()
                return@setAnalyzer
            }
            val image = InputImage.fromMediaImage(mediaImage, imageProxy.imageInfo.rotationDegrees)
            // onFaceDetected is called for each analysed frame in which at least one face is
            // found, so it can fire many times in a row.
            detector.process(image)
                .addOnSuccessListener { faces -> if (faces.isNotEmpty()) onFaceDetected() }
                .addOnCompleteListener { imageProxy.close() }
        }

        // Clears earlier bindings on the shared provider before binding the front camera for this
        // view.
        provider.unbindAll()
        provider.bindToLifecycle(
            context as LifecycleOwner,
            CameraSelector.DEFAULT_FRONT_CAMERA,
            preview,
            analysis
        )
    }, ContextCompat.getMainExecutor(context))
}

/**
 * Extrae nombres y apellidos de una cédula colombiana leída por OCR.
 */
private fun extractColombianIdentityNameParts(recognized: Text): Pair<String?, String?> {
    // Plain text lines, trimmed and at least two characters long, feed the line-order fallback.
    val lines = recognized.text.lineSequence()
        .map { it.trim().replace(Regex(""), " ") }
        .filter { it.length >= 2 }
        .toList()
    // Etiquetas de campo (apellidos, nombres, sexo, fecha, RH...) que se
    // eliminan del valor leído.
    val noise = Regex(
        "APELLID[O0]S?|SURNAMES?|N[O0]M[B8]RES?|GIVEN(?: NAMES?)?|FIRMA|SIGNATURE|NACIONALIDAD|NATIONALITY|SEXO|SEX|FECHA|DATE|NACIMIENTO|BIRTH|ESTATURA|HEIGHT|RH",
        RegexOption.IGNORE_CASE
    )
    // Line objects keep their bounding boxes, which the geometric search needs.
    val blockLines = recognized.textBlocks.flatMap { it.lines }
    // The label patterns accept 0 for O and 8 for B, which OCR often confuses.
    val surnameAnchor = Regex("APELLID[O0]S?|SURNAMES?", RegexOption.IGNORE_CASE)
    val givenAnchor = Regex("N[O0]M[B8]RES?|GIVEN(?: NAMES?)?", RegexOption.IGNORE_CASE)
    // The geometric search above the label comes first; the text-order search runs only when it
    // finds nothing.
    val surnames = extractColombianIdentityNamePartsValueAbove(blockLines, noise, surnameAnchor)
        ?: extractColombianIdentityNamePartsValueBefore(lines, noise, surnameAnchor)
    val givenNames = extractColombianIdentityNamePartsValueAbove(blockLines, noise, givenAnchor)
        ?: extractColombianIdentityNamePartsValueBefore(lines, noise, givenAnchor)
    // The pair is ordered given names first and surnames second, which the caller depends on.
    return givenNames to surnames
}

/**
 * Labels are removed, whitespace is collapsed and the value is kept only if it has two or more
 * characters and at least one token of two or more characters; otherwise null.
 */
private fun extractColombianIdentityNamePartsCleanValue(noise: Regex, value: String): String? = noise.replace(value, " ")
    .replace(Regex(""), " ")
    .replace(Regex(""), " ")
    .trim()
    .takeIf { it.length >= 2 && it.split(*charArrayOf()).any { token -> token.length >= 2 } }

/**
 * Looks at the first line containing the label, first for a value on the same line and then on the
 * line just before it.
 */
private fun extractColombianIdentityNamePartsValueBefore(lines: List<String>, noise: Regex, label: Regex): String? {
    val index = lines.indexOfFirst { label.containsMatchIn(it) }
    // A label missing from the text, or found on the very first line, gives null because there is
    // no previous line to fall back on.
    if (index <= 0) return null
    // The label is removed from its own line so that whatever follows it on that line can serve as
    // the value.
    val sameLine = extractColombianIdentityNamePartsCleanValue(noise, label.replace(lines[index], " "))
    // The previous line is rejected when it contains any field label, so that another label is
    // never returned as a name.
    val previousLine = extractColombianIdentityNamePartsCleanValue(noise, lines[index - 1])
        ?.takeIf { !noise.containsMatchIn(lines[index - 1]) }
    return sameLine ?: previousLine
}

/**
 * Busca el valor en la línea visual más baja situada sobre la etiqueta y por
 * debajo del campo anterior, dentro de un margen horizontal alrededor de ella.
 */
private fun extractColombianIdentityNamePartsValueAbove(blocks: List<Text.Line>, noise: Regex, label: Regex): String? {
    // Only the first line that matches the label is used as the anchor; lines without a bounding
    // box stop the search.
    val labelLine = blocks.firstOrNull { label.containsMatchIn(it.text) } ?: return null
    val anchor = labelLine.boundingBox ?: return null
    // The lower bound is the lowest bottom edge of another labelled line that ends at or above the
    // label top plus 8 pixels; with no such line it is 260 pixels above the label.
    val fieldAbove = blocks
        .filter { it !== labelLine && noise.containsMatchIn(it.text) }
        .mapNotNull { it.boundingBox?.bottom }
        .filter { it <= anchor.top + 8 }
        .maxOrNull() ?: (anchor.top - 260)

    // For example, with the label top at 500 and no other label above it, candidate lines must
    // have bottoms in (240, 508] and lie horizontally between the label's left minus 80 and right
    // plus 420; the lowest one that cleans to a value wins.
    return blocks
        .filter { it !== labelLine }
        .mapNotNull { line -> line.boundingBox?.let { line.text to it } }
        .filter { (_, box) ->
            box.bottom <= anchor.top + 8 && box.bottom > fieldAbove &&
                box.left < anchor.right + 420 && box.right > anchor.left - 80
        }
        .sortedByDescending { it.second.bottom }
        .firstNotNullOfOrNull { (value, _) -> extractColombianIdentityNamePartsCleanValue(noise, value) }
}

/**
 * Busca el número de cédula en el texto OCR: primero junto a una etiqueta;
 * si no la hay, exige al menos dos indicios del documento y toma la
 * coincidencia más larga que no parezca un año de fecha.
 */
private fun extractIdentityNumberFromOcr(raw: String): String? {
    // NUL characters become spaces before matching, so the regexes see plain text.
    val text = raw.replace('\u0000', ' ')
        .replace(Regex(""), "")
        .trim()
    // Matches a label word followed by optional punctuation and 6 to 12 digits, and captures the
    // digits.
    val labeled = Regex(
        "(?:documento|cedula|cédula|nuip|numero|número|identificacion|identificación)\\s*[:#.=\"']*\\s*(\\d{6,12})",
        RegexOption.IGNORE_CASE
    ).find(text)?.groupValues?.get(1)
    // A labelled number is returned right away, without checking for document cues.
    if (labeled != null) return labeled

    // Upper-case with Locale.ROOT so the cue comparison does not depend on the device locale.
    val normalized = text.uppercase(java.util.Locale.ROOT)
    // Counts how many of the cue words appear in the text.
    val nationalCues = listOf(
        "COLOMBIA", "REPUBLICA", "", "CEDULA", "CÉDULA", "",
        "IDENTIDAD", "APELLIDOS", "NOMBRES", "NACIMIENTO", "SEXO",
        "EXPEDICION", ""
    ).count { normalized.contains(it) }
    // Fewer than two cues returns null, so unlabelled numbers from unrelated text are not taken.
    if (nationalCues < 2) return null

    // Eight-digit runs that start with 19 or 20, such as 19850312, are dropped as likely dates,
    // and the longest remaining match is returned.
    return Regex("").findAll(text)
        .map { it.value }
        .filterNot { it.length == 8 && (it.startsWith("19") || it.startsWith("20")) }
        .maxByOrNull { it.length }
}

/** Pasaporte ICAO: lee el número del documento en la zona MRZ. */
private fun extractPassportNumber(text: String): String? {
    // Each line is normalised for MRZ, and lines shorter than 30 characters are discarded.
    val lines = text.lineSequence().map(::normalizeMrzOcrLine).filter { it.length >= 30 }.toList()
    // Primero las líneas que siguen a una cabecera; después el resto.
    val prioritized = buildList {
        // A line that follows a header line is placed first in the candidate list.
        lines.withIndex()
            .filter { it.value.startsWith("") }
            .forEach { indexed -> lines.getOrNull(indexed.index + 1)?.let { add(it) } }
        // The remaining lines follow, and distinct() keeps the first position of any line that was
        // already added.
        lines.filterNot { it.startsWith("") }.forEach { add(it) }
    }.distinct()

    // The first line that yields a validated number wins.
    return prioritized.firstNotNullOfOrNull { line ->
        passportNumberFromTd3Line(line)
    }
}

/**
 * Upper-cases with Locale.ROOT and then applies two regex replacements to the line.
 */
internal fun normalizeMrzOcrLine(value: String): String =
    value.uppercase(Locale.ROOT)
        .replace(Regex(""), "")
        .replace(Regex(""), "")

private fun passportNumberFromTd3Line(rawLine: String): String? {
    // Lines shorter than 39 characters cannot hold the fields read below and are rejected.
    if (rawLine.length < 39 || rawLine.startsWith("")) return null
    // A line of 39 to 44 characters is padded to 44; a longer line is tried in every 44-character
    // window, so a 46-character line gives windows starting at 0, 1 and 2.
    val windows = if (rawLine.length <= 44) {
        // Línea corta: se completa con '<' al final.
        listOf(rawLine.padEnd(44, '<'))
    } else {
        (0..rawLine.length - 44)
            .map { start -> rawLine.substring(start, start + 44) }
    }
    for (line in windows) {
        fun mapDigits(value: String): String? = buildList {
            value.forEach { c ->
                add(when (c) {
                    in '0'..'9' -> c
                    'O' -> '0'
                    'I', 'L' -> '1'
                    else -> return null
                })
            }
        }.joinToString("")

        // Positions 10 to 12 hold the nationality, 13 to 18 the birth date and 21 to 26 the expiry
        // date.
        val nationality = line.substring(10, 13)
        val dob = mapDigits(line.substring(13, 19)) ?: continue
        val expiry = mapDigits(line.substring(21, 27)) ?: continue
        // The nationality may only contain the letters A to Z or '<'.
        if (!nationality.all { it in 'A'..'Z' || it == '<' }) continue
        if (line[20] !in charArrayOf()) continue
        if (dob.length != 6 || expiry.length != 6) continue

        fun mrzDigit(c: Char): Int? = when (c) {
            in '0'..'9' -> c.digitToInt()
            'O' -> 0
            'I', 'L' -> 1
            else -> null
        }
        // Weights 7, 3 and 1 repeat over the characters; digits count as themselves, A to Z as 10
        // to 35, '<' as 0. For example, "AB1234567" sums to 191, which gives check digit 1.
        fun checksum(value: String): Int = value.mapIndexed { index, c ->
            val code = when (c) {
                in '0'..'9' -> c.digitToInt()
                in 'A'..'Z' -> 10 + (c - 'A')
                '<' -> 0
                else -> return 99
            }
            // Any other character makes checksum return 99, which no single check digit can match,
            // so the window is rejected.
            code * longArrayOf(7L, 3L, 1L)[index % 3]
        }.sum().toInt() % 10
        // Si el campo es casi todo numérico, las letras ambiguas I/O se
        // leen como 1/0 antes de validar el dígito de control.
        val raw = line.substring(0, 9).mapIndexed { index, c ->
            val digitCount = line.substring(0, 9).count { it.isDigit() || it in "" }
            if (digitCount >= 8) when (c) { 'O' -> '0'; 'I' -> '1'; else -> c } else c
        }
            .joinToString("")
        // The check digit at position 9 accepts the same O and I/L look-alikes; any other
        // non-digit skips the window.
        val expected = mrzDigit(line[9]) ?: continue
        // The check must pass on the field with the '<' fillers still in it, before they are
        // removed.
        if (checksum(raw) != expected) continue

        // After the fillers are removed, a candidate of 6 to 9 characters with at least one digit
        // is returned.
        val candidate = raw.replace("<", "")
        // Número sin relleno, de 6 a 9 caracteres y con al menos un dígito.
        if (candidate.length in 6..9 && candidate.any(Char::isDigit)) return candidate
    }
    return null
}

/** Extrae el nombre de la línea MRZ de un pasaporte. */
private fun extractPassportName(text: String): String? {
    // Takes the first line, with spaces removed, that passes the prefix test and has at least 20
    // characters.
    val mrz = text.lineSequence()
        .map { it.uppercase(java.util.Locale.ROOT).replace(" ", "").replace(Regex(""), "") }
        .firstOrNull { it.startsWith("") && it.length >= 20 }
        ?: return null
    // Los nombres compuestos se conservan completos.
    val body = mrz.drop(5) // descarta tipo de documento y país
    // "<<" separates surname from given names and becomes ", ", single '<' become spaces, and
    // leading or trailing spaces and commas are trimmed away.
    val name = body.replace("<<", ", ").replace('<', ' ').replace(Regex(""), " ").trim(' ', ',')
    // Names shorter than five characters are treated as OCR noise and give null.
    return name.takeIf { it.length >= 5 }
}

/**
 * Lector de QR en vivo. Analiza frames con ML Kit Barcode y entrega la
 * primera cadena detectada vía [onQrRead]. Al desmontarse el Composable se
 * liberan cámara, escáner y executor.
 */
@Composable
fun QrScannerCamera(
    modifier: Modifier = Modifier,
    onQrRead: (String) -> Unit
) {
    // One thread runs the analyzer, so frames are scanned one at a time.
    val executor = remember { Executors.newSingleThreadExecutor() }
    // Allows only one scanner task at a time; it is released in the completion listener.
    val processing = remember { java.util.concurrent.atomic.AtomicBoolean(false) }
    // After the first non-blank QR value this blocks further deliveries and causes every later
    // frame to be closed at once.
    val delivered = remember { java.util.concurrent.atomic.AtomicBoolean(false) }
    // Holds the provider once it has resolved, so the dispose result can unbind the camera.
    val providerHolder = remember { arrayOfNulls<ProcessCameraProvider>(1) }
    // The scanner is limited to QR codes, and the success listener checks the format once more.
    val scanner = remember {
        BarcodeScanning.getClient(
            BarcodeScannerOptions.Builder().setBarcodeFormats(Barcode.FORMAT_QR_CODE).build()
        )
    }

    AndroidView(
        factory = { ctx ->
            PreviewView(ctx).also { preview ->
                preview.scaleType = PreviewView.ScaleType.FIT_CENTER
                // COMPATIBLE mode draws the preview in a TextureView.
                preview.implementationMode = PreviewView.ImplementationMode.COMPATIBLE
                val future = ProcessCameraProvider.getInstance(ctx)
                future.addListener({
                    val provider = future.get()
                    providerHolder[0] = provider
                    val previewUse = Preview.Builder().build().also {
                        it.setSurfaceProvider(preview.surfaceProvider)
                    }
                    // 1280x720 is requested for QR decoding; KEEP_ONLY_LATEST drops frames that
                    // arrive while a scan is running.
                    val analyzer = ImageAnalysis.Builder()
                        .setTargetResolution(Size(1280, 720))
                        .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
                        .build()
                    analyzer.setAnalyzer(executor) { frame ->
                        val media = frame.image
                        // Frames are skipped without a scan when there is no image, a value has
                        // been delivered or a scan is still running, and each skipped frame is
                        // closed.
                        if (media == null || delivered.get() ||
                            !processing.compareAndSet(false, true)
                        ) {
                            frame.close()
                            return@setAnalyzer
                        }
                        val image = InputImage.fromMediaImage(
                            media, frame.imageInfo.rotationDegrees
                        )
                        scanner.process(image)
                            .addOnSuccessListener { codes ->
                                val raw = codes.firstOrNull { it.format == Barcode.FORMAT_QR_CODE }
                                    ?.rawValue
                                // Only the first QR code in the frame is used, and blank values
                                // leave the scanner waiting for the next frame.
                                if (!raw.isNullOrBlank() && delivered.compareAndSet(false, true)) {
                                    ContextCompat.getMainExecutor(ctx).execute { onQrRead(raw) }
                                }
                            }
                            .addOnCompleteListener {
                                // Runs on success and on failure alike, so the gate always reopens
                                // and the frame is released.
                                processing.set(false)
                                frame.close()
                            }
                    }
                    provider.unbindAll()
                    // The QR scanner binds the front camera; the cast requires the context to be a
                    // LifecycleOwner.
                    provider.bindToLifecycle(
                        ctx as LifecycleOwner, CameraSelector.DEFAULT_FRONT_CAMERA,
                        previewUse, analyzer
                    )
                }, ContextCompat.getMainExecutor(ctx))
            }
        },
        modifier = modifier
    )

    // The provider holder, scanner and executor go to the dispose result once, when the composable
    // leaves composition.
    DisposableEffect(Unit) { QrScannerDisposable(providerHolder, scanner, executor) }
}
