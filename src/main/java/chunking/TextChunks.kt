/*
 * Packs newline-separated paragraphs greedily into pages of at most 5000 characters, and cuts any
 * longer paragraph into 5000-character pieces.
 */
package chunking

/** Splits a long text into pages of at most [MAX_CHARS] characters, at paragraph (or line) breaks. */
object TextChunks {
    const val MAX_CHARS = 5000

    @JvmStatic
    fun split(text: String): List<String> {
        val pages = mutableListOf<String>()
        val page = StringBuilder()
        for (paragraph in text.split("\n")) {
            // The +1 is the joining newline: 4000 characters on the page plus a 1000-character
            // paragraph makes 5001, so the page is flushed first.
            if (page.isNotEmpty() && page.length + paragraph.length + 1 > MAX_CHARS) {
                pages += page.toString().trim()
                page.setLength(0)
            }
            paragraph.chunked(MAX_CHARS).forEachIndexed { i, part ->
                if (i > 0) { pages += page.toString().trim(); page.setLength(0) }
                if (page.isNotEmpty()) page.append('\n')
                page.append(part)
            }
        }
        if (page.isNotBlank()) pages += page.toString().trim()
        return pages.filter { it.isNotBlank() }
    }
}
