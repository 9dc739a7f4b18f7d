/*
 * Shows each page's parsed text in its own editable field and writes every edit straight back into
 * the pages list. setPages drops pages without text, diffs the result against the current list,
 * swaps the list in and then dispatches the change notifications on the main context. Each view
 * holder owns one text watcher, attached once when the holder is built. Binding points that
 * watcher at the row's index before loading the text, and the watcher then replaces the page at
 * that index with a copy holding the edited text.
 */
package app.longtext

import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatEditText
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.billing.AppCoroutines
import app.home.PageDiffCallback
import app.localdb.ProcessedPage
import com.belmerix.speechify2.R
import com.belmerix.speechify2.databinding.ItemEditPageBinding
import java.util.Objects
import kotlinx.coroutines.withContext

class EditPagesAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var pages = mutableListOf<ProcessedPage>()

    override fun getItemCount(): Int {
        return pages.size
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int,
    ) {
        val pageViewHolder = holder as PageViewHolder
        val page = pages[position]
        val parsedText = page.parsedText

        // Throws IllegalStateException on null text; pages is a public var, so a list assigned
        // directly skips the filter in setPages.
        checkNotNull(parsedText)
        // The index must be set before setText, because setText fires onTextChanged, which would
        // otherwise copy this text over whichever page the recycled holder showed before.
        pageViewHolder.watcher.position = pageViewHolder.bindingAdapterPosition
        pageViewHolder.binding.root.setText(parsedText)
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_edit_page, parent, false)
        // Throws NullPointerException with the message "rootView" if inflation gives null.
        Objects.requireNonNull(view, "rootView")
        // The cast requires the layout's root to be an AppCompatEditText; any other root throws
        // ClassCastException.
        val binding = ItemEditPageBinding(view as AppCompatEditText)

        return PageViewHolder(binding, PageTextWatcher())
    }

    suspend fun setPages(newPages: List<ProcessedPage>) {
        // Diff is taken against the list still in place before it is replaced.
        // Only pages with parsed text are kept; onBindViewHolder depends on this.
        val keptPages = newPages.filter { it.parsedText != null }.toMutableList()
        val diffCallback = PageDiffCallback(newPages = keptPages, oldPages = pages)
        // The diff is computed on the caller's coroutine context; only the dispatch moves to the
        // main context.
        val diffResult = DiffUtil.calculateDiff(diffCallback)

        // The list is swapped before dispatch so that rows rebound by the dispatched updates read
        // the new pages.
        pages = keptPages

        withContext(AppCoroutines.mainContext()) {
            diffResult.dispatchUpdatesTo(this@EditPagesAdapter)
        }
    }

    /**
     * Pairs a page index with a character offset; equality and hash use both fields, e.g. (2, 5)
     * hashes to 31*2+5 = 67.
     */
    class PagePosition(val pageIndex: Int, val startingCharIndex: Int) {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is PagePosition) return false

            if (pageIndex != other.pageIndex) return false
            if (startingCharIndex != other.startingCharIndex) return false

            return true
        }

        override fun hashCode(): Int {
            var result = pageIndex
            result = 31 * result + startingCharIndex
            return result
        }

        override fun toString(): String {
            return "Position(pageIndex=$pageIndex, startingCharIndexOfPage=$startingCharIndex)"
        }
    }

    inner class PageViewHolder(val binding: ItemEditPageBinding, val watcher: PageTextWatcher) : RecyclerView.ViewHolder(binding.root) {
        init {
            binding.root.addTextChangedListener(watcher)
        }
    }

    inner class PageTextWatcher : TextWatcher {
        /**
         * Index into pages for the row last bound to this watcher; it stays 0 until the first
         * bind.
         */
        var position = 0

        override fun beforeTextChanged(
            s: CharSequence,
            start: Int,
            count: Int,
            after: Int,
        ) {
        }

        override fun onTextChanged(
            s: CharSequence,
            start: Int,
            before: Int,
            count: Int,
        ) {
            // Runs on every keystroke and also on the setText made during binding; an index
            // outside pages throws IndexOutOfBoundsException.
            val page = pages[position]
            val text = s.toString()

            // The element is replaced without notifying the adapter, so the row is not rebound and
            // the field keeps its cursor.
            pages[position] = page.copy(parsedText = text)
        }

        override fun afterTextChanged(s: Editable) {
        }
    }
}
