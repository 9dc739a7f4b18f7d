/*
 * Compares two page lists for a RecyclerView diff, where the adapter shows offset leading rows
 * ahead of the pages. Both sizes add offset, and each item check first rules out those leading
 * rows, then shifts the position back by offset before reading the page list.
 */
package app.home

import androidx.recyclerview.widget.DiffUtil
import app.localdb.ProcessedPage

class PageDiffCallback(
    private val newPages: List<ProcessedPage>,
    private val oldPages: List<ProcessedPage>,
    private val offset: Int = 0,
) : DiffUtil.Callback() {

    override fun getOldListSize(): Int = oldPages.size + offset

    override fun getNewListSize(): Int = newPages.size + offset

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        // Positions below offset are the leading rows, so they never match and DiffUtil always
        // rebinds them; with offset 1, position 3 reads page index 2.
        if (oldItemPosition < offset || newItemPosition < offset) return false
        val oldItem = oldPages[oldItemPosition - offset]
        val newItem = newPages[newItemPosition - offset]
        return oldItem.uid == newItem.uid
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        if (oldItemPosition < offset || newItemPosition < offset) return false
        val oldItem = oldPages[oldItemPosition - offset]
        val newItem = newPages[newItemPosition - offset]
        // Content counts as unchanged only when both uid and parsedText match.
        return oldItem.uid == newItem.uid && oldItem.parsedText == newItem.parsedText
    }
}
