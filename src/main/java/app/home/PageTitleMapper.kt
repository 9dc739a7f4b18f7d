/*
 * Gives a page's parsed text, or an empty string when that text is null.
 */
package app.home

import app.localdb.ProcessedPage

private object PageTitleMapper : (ProcessedPage) -> String {
    override fun invoke(page: ProcessedPage): String = page.parsedText ?: ""
}
