/*
 * Turns a list of stored page images into one parsed document by reading the text on each image.
 * parse decodes each image file, crops it to its saved quadrilateral when there is one, and passes
 * it to recognizeTextFromImageFlow. That flow sends the image to the "annotateImage" callable
 * function and falls back to on-device recognition when the call returns nothing. Each page's text
 * is cleaned up and kept in image order. A dated fallback title goes to buildTitle.
 */
package app.parser

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.PointF
import android.util.Base64
import android.util.Log
import app.billing.Resource
import app.callbacks.asFlow
import app.localdb.PendingRecordImage
import app.localdb.Quadrilateral
import app.scanner.PageDetector
import app.text.TextHelpers
import com.google.firebase.functions.FirebaseFunctions
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.text.TextRecognition
import com.google.mlkit.vision.text.latin.TextRecognizerOptions
import java.io.ByteArrayOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onCompletion

class ScanParser(private val pendingRecordImages: List<PendingRecordImage>, private val pageDetector: PageDetector, private val firebaseFunctions: FirebaseFunctions): BaseParser() {

    override suspend fun parse(): Resource<ParsedDocument> {
        val pages = mutableListOf<String>()
        for(image in pendingRecordImages) {
            try {
                // decodeFile returns null for a missing or unreadable file, so that image is
                // skipped without adding a page.
                var bitmap = BitmapFactory.decodeFile(image.path) ?: continue

                image.toQuadrilateral?.let { quadrilateral ->
                    bitmap = perspectiveCrop(bitmap, quadrilateral)
                }

                // Only the first value the flow emits is used, so each image makes at most one
                // recognition attempt.
                val result = Companion.recognizeTextFromImageFlow(bitmap, firebaseFunctions).first()
                // A failed result, or a success with null text, adds no page, so the page count
                // can be lower than the image count.
                if(result.isSuccess) {
                    val data = result.data
                    if(data != null) {
                        // Cleanup the text before adding it.
                        pages += cleanupText(data)
                    }
                }
            } catch (e: Throwable) {
                // Cancellation is rethrown so the calling coroutine still stops, instead of being
                // reported as a failure below.
                if(e is CancellationException) throw e
                Log.e("LibraryRepository", "Could not recognize text from image", e)
                // Any other error aborts the whole parse on that image, and pages already read are
                // discarded.
                return Resource.Failure("ERROR_MEMORY")
            }
        }

        // There is probably no text in any of the images.
        // A blank array will also skip this check.
        if(pages.isEmpty() || pages.joinToString("").trim().isBlank()) {
            return Resource.Failure("ERROR_NO_TEXT")
        }

        // Constructs a title based on the date in a schema of dd MMM
        // such as 12 Feb.
        val dateFormat = SimpleDateFormat("dd MMM", Locale.US)
        // The date string only serves as the fallback handed to buildTitle, for example "Scanned
        // Document on 12 Feb".
        val title = buildTitle(pages, "Scanned Document on ${dateFormat.format(Date())}")
        val document = ParsedDocument(title, pages)
        return Resource.Success(document)
    }

    fun perspectiveCrop(bitmap: Bitmap, quadrilateral: Quadrilateral): Bitmap {
        // The four corners are passed to warpPerspective in point1 to point4 order, so that order
        // decides the orientation of the output.
        val pointFs = listOf(
            PointF(quadrilateral.point1x, quadrilateral.point1y),
            PointF(quadrilateral.point2x, quadrilateral.point2y),
            PointF(quadrilateral.point3x, quadrilateral.point3y),
            PointF(quadrilateral.point4x, quadrilateral.point4y)
        )
        return pageDetector.warpPerspective(bitmap, pointFs)
    }

    companion object {

        /**
         * The returned flow is cold: encoding and network work start only when it is collected.
         * The bitmap is scaled before that happens.
         */
        fun recognizeTextFromImageFlow(bitmap: Bitmap, firebaseFunctions: FirebaseFunctions): Flow<Resource<String?>> {
            // Scale it down to 1024px max
            val scaledBitmap = TextHelpers.scaleBitmapDown(bitmap, 1024)

            // Used for on-device recognition when the cloud call gives no result
            val inputImage by lazy { InputImage.fromBitmap(scaledBitmap, 0) }

            return flow {

                // Encode the image as Base64
                val stream = ByteArrayOutputStream()
                // JPEG quality 100 keeps compression loss to a minimum before the image is sent.
                scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream)
                val byteArray: ByteArray = stream.toByteArray()
                // NO_WRAP keeps the Base64 text on one line, so it fits in a single JSON string
                // value.
                val baseImageString = Base64.encodeToString(byteArray, Base64.NO_WRAP)

                // The request payload we want to send
                val requestObject = JsonObject()
                // Builds
                // {"image":{"content":<base64>},"features":[{"type":"DOCUMENT_TEXT_DETECTION"}]},
                // the request shape of the Cloud Vision annotate call.
                val image = JsonObject()
                image.add("content", JsonPrimitive(baseImageString))
                requestObject.add("image", image)
                val feature = JsonObject()
                feature.add("type", JsonPrimitive("DOCUMENT_TEXT_DETECTION"))
                val features = JsonArray()
                features.add(feature)
                requestObject.add("features", features)

                // Pass the request on to the cloud function
                emit(requestObject)
            }.flatMapLatest { requestObject ->
                firebaseFunctions.getHttpsCallable("annotateImage")
                    .withTimeout(120, TimeUnit.SECONDS)
                    .call(requestObject.toString())
                    .asFlow()
            }.flatMapLatest { result ->
                val data = result.data
                // The on-device fallback runs only when the callable fails or returns null data. A
                // reply without text yields ERROR_NO_TEXT instead.
                if(result.isSuccess && data != null) {
                    // Serialize the callable result and read the annotation back from its JSON
                    val json = Gson().toJson(data)
                    val element = JsonParser.parseString(json)
                    // Accepts either a bare array or an object whose "data" holds the array, and
                    // reads its first entry. An empty array throws, and parse reports that as
                    // ERROR_MEMORY.
                    val response = (if(element is JsonArray) element else element.asJsonObject["data"])
                        .asJsonArray[0].asJsonObject
                    if(response.has("fullTextAnnotation")) {
                        val annotation = response["fullTextAnnotation"].asJsonObject
                        flowOf<Resource<String?>>(Resource.Success(annotation["text"].asString))
                    } else {
                        flowOf<Resource<String?>>(Resource.Failure("ERROR_NO_TEXT"))
                    }
                } else {
                    // Fall back to on-device text recognition
                    val recognizer = TextRecognition.getClient(TextRecognizerOptions.DEFAULT_OPTIONS)
                    // inputImage is created here on first use with rotation 0. onCompletion closes
                    // the recognizer whether the flow finishes, fails or is cancelled.
                    recognizer
                        .process(inputImage)
                        .asFlow()
                        .map { recognized ->
                            val text: Resource<String?> = if(recognized.isSuccess) {
                                // A success can still carry null text when the recognizer gives no
                                // data.
                                Resource.Success(recognized.data?.text)
                            } else {
                                Resource.Failure("ERROR_NO_TEXT")
                            }
                            text
                        }
                        .onCompletion { recognizer.close() }
                }
            }
        }
    }
}
