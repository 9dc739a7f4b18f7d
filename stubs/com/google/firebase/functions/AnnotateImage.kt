// Stand-in for the `annotateImage` Cloud Function (a callable in front of Cloud Vision's
// images:annotate): it decodes the request's base64 image and hands it on to Debian's tesseract
// (packages tesseract-ocr, tesseract-ocr-eng), replying in the Vision response shape: one response
// per request, with fullTextAnnotation.text holding the recognised lines, or without
// fullTextAnnotation when the image holds no text.
package com.google.firebase.functions

import org.json.JSONObject
import java.io.File
import java.util.Base64
import java.util.concurrent.TimeUnit

internal fun annotateImage(data: Any?): Any {
    val request = JSONObject(data as String)
    val image = File.createTempFile("annotateImage", ".jpg")
    try {
        image.writeBytes(Base64.getDecoder().decode(request.getJSONObject("image").getString("content")))
        val process = ProcessBuilder("tesseract", image.path, "stdout", "-l", "eng")
            .redirectError(ProcessBuilder.Redirect.DISCARD)
            .apply { environment()["OMP_THREAD_LIMIT"] = "1" }
            .start()
        val output = process.inputStream.bufferedReader().use { it.readText() }
        if (!process.waitFor(60, TimeUnit.SECONDS) || process.exitValue() != 0) {
            process.destroy()
            throw IllegalStateException("tesseract could not read the image")
        }
        // tesseract ends a page with a form feed and parts blocks with blank lines; Vision's text
        // is the lines, each ending with a newline
        val lines = output.lines().map { it.trim('\u000c', ' ') }.filter { it.isNotEmpty() }
        if (lines.isEmpty()) return listOf(emptyMap<String, Any>())
        return listOf(mapOf("fullTextAnnotation" to mapOf("text" to lines.joinToString("\n", postfix = "\n"))))
    } finally {
        image.delete()
    }
}
