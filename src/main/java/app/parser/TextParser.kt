/*
 * Wraps a plain string as a single-page parsed document after cleanupText. In mode 0 a blank or
 * null title is replaced by buildTitle with a dated fallback. Every other mode keeps the given
 * title, even when it is null.
 */
package app.parser

import app.billing.Resource
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class TextParser(private val title: String?, private val text: String, private val mode: Int) : BaseParser() {

    override suspend fun parse(): Resource<ParsedDocument> {
        return when(mode) {
            0 -> {
                // Mode 0 never fails, so this always returns a one-page success.
                val pages = listOf(cleanupText(text))
                // Construct a generic title based on the date
                val title = if(title.isNullOrBlank()) {
                    val dateFormat = SimpleDateFormat("dd MMM", Locale.US)
                    buildTitle(pages, "Document - ${dateFormat.format(Date())}")
                } else title
                val document = ParsedDocument(title, pages)
                Resource.Success(document)
            }
            else -> {
                // Any mode other than 0 skips title building entirely.
                val page = cleanupText(text)
                val document = ParsedDocument(title, listOf(page))
                Resource.Success(document)
            }
        }
    }
}
