package com.belmerix.speechify2.screens.home

import app.localdb.ProcessedPage

/** The words in a record's pages (their parsed text split on whitespace), for the listen sheet's details line. */
object TotalWordCount : (List<ProcessedPage>) -> Int {
    override fun invoke(pages: List<ProcessedPage>): Int =
        pages.sumOf { page -> page.parsedText?.split(Regex("\\s+"))?.count { it.isNotEmpty() } ?: 0 }
}
