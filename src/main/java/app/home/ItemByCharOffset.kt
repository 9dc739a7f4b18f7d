/*
 * Holds a page number, a character offset into it, and that page.
 */
package app.home

import app.localdb.ProcessedPage

data class ItemByCharOffset(
  val pageNumber: Int,
  val itemCharOffset: Int,
  val page: ProcessedPage,
)
