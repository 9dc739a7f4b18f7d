/*
 * Orders processed pages ascending by their index field.
 */
package app.home

import app.localdb.ProcessedPage

class PageSortComparator : Comparator<ProcessedPage> {
    override fun compare(o1: ProcessedPage, o2: ProcessedPage) =
        compareValues(o1.index, o2.index)
}
