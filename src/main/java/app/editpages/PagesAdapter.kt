/*
 * Displays scanned pages as thumbnail cards followed by one trailing add-page item, and reports
 * clicks and drags to a PageEditListener. The add item sits at position pages.size, one past the
 * last page, and every method tells the two kinds apart by that index. That item cannot be
 * dragged, moves onto or from it are refused, and it gets its own view type and holder. The
 * adapter never changes pages itself; a drag only reports the move through onPageMoved.
 */
package app.editpages

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.signature.ObjectKey
import app.sections.SwipeDragCallback
import com.belmerix.speechify2.R
import com.belmerix.speechify2.databinding.EditScanPagesAddNewItemBinding
import com.belmerix.speechify2.databinding.EditScanPagesItemBinding
import com.belmerix.speechify2.screens.scan.ScanViewModel
import java.io.File

class PagesAdapter(val listener: PageEditListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), SwipeDragCallback.DragSwipeListener {
    var pages: List<ScanViewModel.ScanPage> = emptyList()

    override fun isDraggable(position: Int): Boolean {
        return position != pages.size
    }

    override fun onItemMoved(from: Int, to: Int): Boolean {
        // Both positions must be pages. With three pages, a move from 0 to 3 targets the add item,
        // so this returns false without calling the listener.
        return if (from < pages.size && to < pages.size) {
            listener.onPageMoved(pages[from], pages[to])
            true
        } else {
            false
        }
    }

    /**
     * With three pages this returns 4: positions 0 to 2 are pages and 3 is the add item.
     */
    override fun getItemCount(): Int {
        // One more for add button
        return pages.size + 1
    }

    override fun getItemViewType(position: Int): Int {
        return if (position == pages.size) {
            TYPE_ADD
        } else TYPE_PAGE
    }

    class PageViewHolder(val binding: EditScanPagesItemBinding, val context: Context) : RecyclerView.ViewHolder(binding.root)

    class AddItemViewHolder(
        val binding: EditScanPagesAddNewItemBinding,
        val listener: PageEditListener,
    ) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            TYPE_ADD -> {
                val binding = EditScanPagesAddNewItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                AddItemViewHolder(binding, listener)
            }
            else -> {
                val binding = EditScanPagesItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                PageViewHolder(binding, parent.context)
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast relies on getItemViewType giving TYPE_ADD for this same position, so
        // onCreateViewHolder built an AddItemViewHolder.
        if (position == pages.size) {
            (holder as AddItemViewHolder).binding.root.setOnClickListener(AddPageClickListener(holder))
        } else {
            val viewHolder = holder as PageViewHolder
            val page = pages[position]
            val path = page.path
            val selected = page.selected
            val listener: View.OnClickListener = PageClickListener(this, page)
            val file = File(path)
            // The file's modification time is part of Glide's cache key, so an image rewritten at
            // the same path loads fresh instead of coming from the cache.
            Glide.with(viewHolder.context).asDrawable().load(file)
                .signature(ObjectKey(file.lastModified()))
                .into(viewHolder.binding.imageView)
            // A selected page gets the warning color on both its card border and its number, and
            // any other page gets white.
            val strokeColor = if (selected) {
                ContextCompat.getColor(viewHolder.context, R.color.warning)
            } else {
                ContextCompat.getColor(viewHolder.context, R.color.white)
            }
            viewHolder.binding.cardView.setStrokeColor(strokeColor)
            viewHolder.binding.serialNumber.setTextColor(strokeColor)
            viewHolder.binding.cardView.setOnClickListener(listener)
            // Numbers are 1-based, so position 0 shows 1.
            viewHolder.binding.serialNumber.text = (position + 1).toString()
        }
    }

    interface PageEditListener {
        fun onPageSelected(path: String, selected: Boolean)
        fun onAddPageClicked()
        fun onPageMoved(source: ScanViewModel.ScanPage, target: ScanViewModel.ScanPage)
    }

    companion object {
        private const val TYPE_PAGE = 0
        private const val TYPE_ADD = 1
    }
}
