/*
 * Backs a RecyclerView strip of page thumbnails, keeping its own list of pages and one highlighted
 * position. Each bound thumbnail gets a click listener built from this adapter and its position.
 * Selecting a position first hands the page to the listener, then rebinds the old and new rows.
 * onBindViewHolder then redraws the stroke colour, overlay and number colour from
 * selectedPosition.
 */
package app.listeners

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.belmerix.speechify2.R
import com.belmerix.speechify2.screens.scan.ScanViewModel
import com.google.android.material.card.MaterialCardView
import androidx.core.content.ContextCompat
import androidx.viewbinding.ViewBindings
import com.bumptech.glide.signature.ObjectKey
import com.belmerix.speechify2.databinding.SelectedImagesItemBinding
import java.io.File

class SelectedImagesAdapter(
    val listener: SelectionListener,
) : RecyclerView.Adapter<SelectedImagesAdapter.SelectedImageViewHolder>() {
    interface SelectionListener {
        fun onImageSelected(page: ScanViewModel.ScanPage?)
    }

    class SelectedImageViewHolder(val binding: SelectedImagesItemBinding) :
        RecyclerView.ViewHolder(binding.root)

    val items: MutableList<ScanViewModel.ScanPage> = ArrayList()
    /**
     * -1 means no thumbnail is highlighted.
     */
    var selectedPosition = -1

    /** The pages shown; setting them replaces the items and redraws the strip. */
    var pages: List<ScanViewModel.ScanPage>
        get() = items
        set(value) {
            // The list is refilled in place, so the getter returns this same mutable list, and
            // selectedPosition keeps its value across the swap.
            items.clear()
            items.addAll(value)
            notifyDataSetChanged()
        }

    /** A thumbnail's click (PageThumbClickListener) selects its page. */
    fun selectPage(position: Int) = selectPosition(position)

    fun selectPosition(position: Int) {
        // A negative position clears the highlight without calling the listener. A position at or
        // past the item count throws from items[position].
        if (position >= 0) {
            listener.onImageSelected(items[position])
        }
        val oldPosition = selectedPosition
        selectedPosition = position
        // Both rows are rebound, so the old highlight is removed and the new one drawn.
        notifyItemChanged(oldPosition)
        notifyItemChanged(selectedPosition)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: SelectedImageViewHolder, position: Int) {
        val image = File(items[position].path)
        // Keying the cache on the file's last-modified time makes Glide reload a thumbnail whose
        // file was rewritten at the same path.
        Glide.with(holder.binding.root.context).asDrawable().load(image)
            .signature(ObjectKey(image.lastModified())).into(holder.binding.imageView)

        // The position is captured at bind time and stays fixed until this row is bound again.
        holder.binding.imageView.setOnClickListener(PageThumbClickListener(this, position))

        holder.binding.cardView.setStrokeColor(
            ContextCompat.getColor(
                holder.binding.cardView.context,
                if (selectedPosition == position) {
                    R.color.crop_selected
                } else {
                    R.color.transparent
                },
            ),
        )

        holder.binding.unselectedOverlay.visibility = if (selectedPosition == position) {
            View.GONE
        } else {
            View.VISIBLE
        }

        // Numbers are shown one-based.
        holder.binding.imageNumber.text = (position + 1).toString()
        val numberTextColor = ContextCompat.getColor(
            holder.binding.cardView.context,
            if (selectedPosition == position) {
                R.color.crop_selected
            } else {
                R.color.white
            },
        )
        holder.binding.imageNumber.setTextColor(numberTextColor)

        // The check mark follows the page's own selected flag, independent of the highlighted
        // position.
        holder.binding.imageViewCheck.visibility = if (items[position].selected) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SelectedImageViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.selected_images_item, parent, false)
        // Tracks the id of the child view looked up last, for the error message
        var missingId = R.id.cardView
        // Each view found moves missingId on to the next lookup, so the exception names the first
        // required child that is absent. For example, a missing imageView yields its resource
        // name.
        val cardView = ViewBindings.findChildViewById<View>(view, R.id.cardView) as MaterialCardView?
        if (cardView != null) {
            missingId = R.id.imageNumber
            val imageNumber = ViewBindings.findChildViewById<View>(view, R.id.imageNumber) as TextView?
            if (imageNumber != null) {
                missingId = R.id.imageView
                val imageView = ViewBindings.findChildViewById<View>(view, R.id.imageView) as ImageView?
                if (imageView != null) {
                    missingId = R.id.imageViewCheck
                    val imageViewCheck = ViewBindings.findChildViewById<View>(view, R.id.imageViewCheck) as ImageView?
                    if (imageViewCheck != null) {
                        missingId = R.id.unselectedOverlay
                        val unselectedOverlay = ViewBindings.findChildViewById<View>(view, R.id.unselectedOverlay) as View?
                        if (unselectedOverlay != null) {
                            // The root must be a RelativeLayout; any other root type fails this
                            // cast.
                            val layout = view as RelativeLayout
                            // The generated binding's constructor is private; bind() looks the same views up.
                            val binding = SelectedImagesItemBinding.bind(layout)
                            return SelectedImageViewHolder(binding)
                        }
                    }
                }
            }
        }
        throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(missingId))
    }
}
