package app.parser

import android.content.ContentResolver
import android.net.Uri
import android.provider.OpenableColumns
import app.billing.Resource

/** Shared text clean-up, titles and the size limit of the document parsers. */
abstract class BaseParser : DocumentParser {

    /** Parsers that read a file override load(); parse() runs it. */
    open suspend fun load(): Resource<ParsedDocument> = Resource.Failure("ERROR_DOCUMENT_TYPE_NOT_RECOGNIZED")

    override suspend fun parse(): Resource<ParsedDocument> = load()

    /** Trims each line, drops runs of blank lines and non-printing characters. */
    fun cleanupText(text: String): String = clean(text)

    fun clean(text: String): String = text
        .replace(Regex("[\\u0000-\\u0008\\u000B\\u000C\\u000E-\\u001F\\u00AD\\uFEFF]"), "")
        .replace("\r\n", "\n")
        .lines()
        .joinToString("\n") { it.trim().replace(Regex("[ \\t\\u00A0]+"), " ") }
        .replace(Regex("\n{3,}"), "\n\n")
        .trim()

    /** The first non-blank line of the pages, cut to 60 characters; the fallback when there is none. */
    fun buildTitle(pages: List<String>, fallback: String): String =
        pages.asSequence().flatMap { it.lineSequence() }.map { it.trim() }.firstOrNull { it.isNotEmpty() }
            ?.take(MAX_TITLE) ?: fallback

    /** True when the document at [path] is larger than the import limit. */
    fun isFileTooBig(path: String, resolver: ContentResolver): Boolean {
        val uri = Uri.parse(path)
        val size = resolver.query(uri, arrayOf(OpenableColumns.SIZE), null, null, null)?.use { c ->
            val i = c.getColumnIndex(OpenableColumns.SIZE)
            if (i >= 0 && c.moveToFirst() && !c.isNull(i)) c.getLong(i) else null
        } ?: runCatching { resolver.openAssetFileDescriptor(uri, "r")?.use { it.length } }.getOrNull()?.takeIf { it >= 0 }
        return size != null && size > MAX_FILE_BYTES
    }

    companion object {
        const val MAX_TITLE = 60
        const val MAX_FILE_BYTES = 30L * 1024 * 1024
    }
}
