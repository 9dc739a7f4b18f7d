/*
 * Feeds a RecyclerView with an optional cover image item followed by one text item per processed
 * page, so a long document scrolls as a list. setPages diffs the new pages in the caller's
 * coroutine context, then applies them on the main context. Taps on text become a document-wide
 * character offset. getPageForPosition maps such an offset back to an item.
 */
package app.longtext

import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.billing.AppCoroutines
import app.home.ItemByCharOffset
import app.home.PageDiffCallback
import app.localdb.ProcessedPage
import com.belmerix.speechify2.R
import kotlinx.coroutines.withContext

class LongTextAdapter(private val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var pages: List<ProcessedPage> = listOf()
    /**
     * The cover item, when present, sits at adapter position 0, so every page position is shifted
     * by this count.
     */
    private val coverArtCount: Int get() = if (coverArt == null) 0 else 1
    var textSize: Int = 20
    /**
     * Changed only through setCoverArt, which leaves it null for images under 120 px wide.
     */
    private var coverArt: Drawable? = null
    var textColor: Int? = null
    var typeface: Typeface? = null
    /**
     * Receives the character offset of a confirmed tap, counted across all pages before the tapped
     * one.
     */
    var onTextTapListener: ((Int) -> Unit)? = null

    inner class TextViewHolder(val textView: AppCompatTextView) : RecyclerView.ViewHolder(textView) {
        /**
         * Index into pages, not the adapter position; it is set on each bind and used to sum the
         * lengths of earlier pages.
         */
        var pageIndex: Int = 0
        val gestureDetector = GestureDetector(context, TextGestureListener())
        val textTop
            get() = textView.top

        init {
            textView.setOnTouchListener(DocumentMapper(this))
        }
        inner class TextGestureListener : GestureDetector.SimpleOnGestureListener() {
            /**
             * Returning true on down lets the detector go on and report single taps for this
             * gesture.
             */
            override fun onDown(e: MotionEvent): Boolean {
                return true
            }

            override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
                // Map the tap to a character offset counted across all preceding pages
                val layout = textView.layout
                // Before the view has been laid out there is no layout, and the tap is dropped.
                if (layout != null) {
                    val lineNumber = layout.getLineForVertical(e.y.toInt())
                    var charPosition = layout.getOffsetForHorizontal(lineNumber, e.x)
                    // For example, with pageIndex 2, earlier pages of 10 and 5 characters and a
                    // tap at local offset 3, the result is 18; no separator is added here.
                    repeat(pageIndex) { pos -> charPosition += pages[pos].parsedText?.length ?: 0 }
                    onTextTapListener?.invoke(charPosition)
                }
                return false
            }

        }
    }

    inner class CoverViewHolder(val imageView: ImageView) : RecyclerView.ViewHolder(imageView)

    /**
     * Walks the pages, summing lengths plus one separator per page. With pages of 10 and 5
     * characters, offset 12 fails 12 < 10, start becomes 11, and 12 < 16 returns the second page
     * with start 11 at adapter position 1 plus coverArtCount. Returns null past the end or on
     * reaching a page without text.
     */
    fun getPageForPosition(pos: Int): ItemByCharOffset? {
        var start = 0
        pages.forEachIndexed { i, page ->
            val text = page.parsedText ?: return null
            if (pos < start + text.length) return ItemByCharOffset(i + coverArtCount, start, page)
            start += text.length + 1 // one extra character between pages
        }
        return null
    }

    override fun getItemCount(): Int = coverArtCount + pages.size

    /**
     * 15 marks the cover item and 12 a text page; onCreateViewHolder and onBindViewHolder branch
     * on these same numbers.
     */
    override fun getItemViewType(position: Int): Int = if (coverArt != null && position == 0) 15 else 12

    fun setCoverArt(coverArt: Drawable?) {
        // Images narrower than 120 px are not shown
        val newCoverArt =
            if ((coverArt?.intrinsicWidth ?: 0) < 120) null
            else coverArt
        // There is no cover before or after, so nothing is notified.
        if (newCoverArt == null && this.coverArt == null) return
        val add = newCoverArt != null && this.coverArt == null
        val remove = newCoverArt == null && this.coverArt != null
        val replace = newCoverArt != null && this.coverArt != null
        this.coverArt = newCoverArt

        // At most one of the three flags is true here, giving an insert, remove or change at
        // position 0.
        if (add) notifyItemInserted(0)
        else if (remove) notifyItemRemoved(0)
        else if (replace) notifyItemChanged(0)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewType = getItemViewType(position)
        when {
            viewType == 12 && holder is TextViewHolder -> {
                // Calculate the actual index in the items list
                val index = position - coverArtCount
                // setPages keeps only pages with parsedText, so this non-null assertion holds for
                // stored pages.
                holder.textView.text = pages[index].parsedText!!
                holder.pageIndex = index
                holder.textView.textSize = textSize.toFloat()
                typeface?.let { holder.textView.typeface = it }
                textColor?.let { holder.textView.setTextColor(it) }
            }
            holder is CoverViewHolder -> {
                holder.imageView.setImageDrawable(coverArt)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Any view type other than 12 builds a cover holder.
        return if (viewType == 12) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_text, parent, false) as AppCompatTextView
            TextViewHolder(view)
        } else {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_listen_cover_art, parent, false) as ImageView
            CoverViewHolder(view)
        }
    }

    suspend fun setPages(pages: List<ProcessedPage>) {
        val newPages = pages.filter { it.parsedText != null }
        // The diff receives the cover count so its positions line up with adapter positions.
        val diffCallback = PageDiffCallback(newPages, this.pages, coverArtCount)
        val diffResult = DiffUtil.calculateDiff(diffCallback)
        // The list is replaced and the updates are dispatched together on the main context, so the
        // item count matches the notified changes.
        withContext(AppCoroutines.mainContext()) {
            this@LongTextAdapter.pages = newPages
            diffResult.dispatchUpdatesTo(this@LongTextAdapter)
        }
    }
}
