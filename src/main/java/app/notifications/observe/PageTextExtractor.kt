/*
 * Maps a processed page to its parsed text; null text becomes "null".
 */
package app.notifications.observe

import app.localdb.ProcessedPage

object PageTextExtractor : Function1<ProcessedPage, String> {
    override fun invoke(
        p1: ProcessedPage,
    ): String {
        val page = p1
        return page.parsedText.toString()
    }
}
