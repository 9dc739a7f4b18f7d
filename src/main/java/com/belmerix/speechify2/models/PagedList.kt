package com.belmerix.speechify2.models

/** One load of the library list: the items, the limit asked for and whether more may follow. */
data class PagedList<out T>(val items: List<T>, val page: Long = 0, val hasMore: Boolean) {
    val requestedLimit: Long get() = page
    val isNextPageAvailable: Boolean get() = hasMore
}
