/*
 * Returns a processed page's parsed text as a string; null gives "null".
 */
package app.notifications.observe

import app.localdb.ProcessedPage

object PageTextStringifier : Function1<ProcessedPage, String> {
    override fun invoke(
        p1: ProcessedPage,
    ): String {
        val it = p1
        return it.parsedText.toString()
    }
}
