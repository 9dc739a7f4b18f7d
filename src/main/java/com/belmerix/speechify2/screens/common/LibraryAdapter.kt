/*
 * Binds ListRow entries to RecyclerView holders, building a pending or a library layout by view
 * type 0 or 1. Library rows register their swipe layout with one shared SwipeHelper keyed by item
 * id, and its mapStates decides on each rebind whether the row is drawn open or closed, so a
 * recycled view takes the state of the item it now shows. Button taps go through a wrapper that
 * forwards to the outer ActionListener and then, under stateLock, resets that item's state to 0
 * and animates its layout shut. Images load in a coroutine tied to a per-holder Job that each bind
 * cancels before starting anew.
 */
package com.belmerix.speechify2.screens.common

import android.content.Context
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.billing.AppCoroutines
import app.longtext.ListRow
import app.sections.BaseItemAdapter
import com.belmerix.speechify2.R
import com.belmerix.speechify2.databinding.LibraryItemBinding
import com.belmerix.speechify2.databinding.PendingLibraryItemBinding
import com.belmerix.speechify2.libs.swipe.SwipeHelper
import com.belmerix.speechify2.libs.swipe.SwipeStateListener
import com.belmerix.speechify2.models.LibraryItem
import com.belmerix.speechify2.models.Record
import java.text.SimpleDateFormat
import java.util.Locale
import kotlin.math.roundToInt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * This adapter contains logic on binding pending and library items.
 *
 * Adapter binds a list of [ListRow] that can represent:
 * 1. Pending items row [ListRow.ItemRow].
 * 2. Library items ([ListRow.LibraryItemRow] with [LibraryItem]), which can be swiped to reveal
 * their actions.
 */
class LibraryAdapter(
    var items: List<ListRow>,
    val listener: ActionListener,
) : BaseItemAdapter<RecyclerView.ViewHolder, ListRow>() {
    /**
     * Shared by every bound row and kept for the adapter's lifetime, so per-id layouts, states and
     * locks outlive any single view holder.
     */
    val swipeHelper = SwipeHelper()

    /**
     * Locks the two built-in ids; onBindViewHolder also sets the drag lock from lockedIds on every
     * bind, so a layout registered later still ends up locked.
     */
    init {
        swipeHelper.enabled = true
        // the built-in items cannot be swiped
        val ids = arrayOf("storyOfFounder", "tutorial")
        if (ids.isNotEmpty()) {
            swipeHelper.lockedIds.addAll(listOf(*ids))
            ids.forEach {
                swipeHelper.mapLayouts[it]?.setLockDrag(true)
            }
        }
    }

    /**
     * DELETE, ARCHIVE and SHARE come from the row's delete, archive and share buttons; PLAY comes
     * from tapping the item container.
     */
    enum class ItemAction {
        DELETE,
        ARCHIVE,
        SHARE,
        PLAY,
    }

    interface ActionListener {
        fun onAction(
            item: LibraryItem,
            action: ItemAction,
        )
    }

    override fun getItemCount(): Int = items.size

    /**
     * onBindViewHolder casts holders by the row's class, so the type returned here has to select
     * the matching holder in onCreateViewHolder.
     */
    override fun getItemViewType(position: Int): Int = items[position].viewType()

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int,
    ) {
        val item = items[position]
        if (item is ListRow.LibraryItemRow) {
            val itemHolder = holder as LibraryItemViewHolder

            val swipeLayout = itemHolder.binding.swipeLayout
            val id = item.libraryItem.id
            if (swipeLayout.layoutCount < 2) {
                swipeLayout.requestLayout()
            }
            // A recycled view may still be mapped under the id it showed before; removing it by
            // value first keeps each layout under only the id it now displays, so closing the old
            // id cannot close this row.
            swipeHelper.mapLayouts.values.remove(swipeLayout)
            swipeHelper.mapLayouts[id] = swipeLayout
            // Stops any drag still running on the reused view before the stored state is applied.
            swipeLayout.aborted = true
            swipeLayout.dragHelper?.abort()
            // A fresh listener bound to this id replaces the one left from the view's previous
            // item.
            swipeLayout.setDragStateChangeListener(SwipeStateListener(swipeHelper, id, swipeLayout))
            // state 0 is closed; a first bound layout starts closed
            if (!swipeHelper.mapStates.containsKey(id)) {
                swipeHelper.mapStates[id] = 0
                swipeLayout.close(false)
            } else {
                val state = swipeHelper.mapStates[id]!!
                // States 0, 1 and 4 draw the row closed and any other stored value draws it open,
                // both without animation; for example, a stored 2 brings the row back open after
                // scrolling away and back.
                if (state != 0 && state != 1 && state != 4) {
                    swipeLayout.open(false)
                } else {
                    swipeLayout.close(false)
                }
            }
            // Only the built-in ids added in init are locked; every other id is unlocked, which
            // also clears a lock left on a recycled view.
            swipeLayout.setLockDrag(swipeHelper.lockedIds.contains(id))

            // The lookup happens at tap time by the clicked item's id, so it closes whichever
            // layout currently shows that item.
            val handler = object : ActionListener {
                override fun onAction(
                    item: LibraryItem,
                    action: ItemAction,
                ) {
                    listener.onAction(item, action)
                    val itemId = item.id
                    synchronized(swipeHelper.stateLock) {
                        swipeHelper.mapStates[itemId] = 0
                        if (swipeHelper.mapLayouts.containsKey(itemId)) {
                            swipeHelper.mapLayouts[itemId]!!.close(true)
                        }
                    }
                }
            }

            itemHolder.binding.titleTextView.text = item.libraryItem.title

            // Falls back to the title when the description is null or empty, so the second line
            // repeats the title rather than staying blank.
            val description = if (!item.libraryItem.description.isNullOrEmpty()) {
                item.libraryItem.description!!
            } else {
                item.libraryItem.title
            }
            itemHolder.binding.descriptionTextView.text = description

            val createdAt = item.libraryItem.createdAt
            // A missing createdAt shows the current date; with an English locale the pattern gives
            // text like "Mar 05".
            val formattedTime = SimpleDateFormat("MMM dd", Locale.getDefault()).format(createdAt?.toDate() ?: java.util.Date())
            itemHolder.binding.infoTextView.text = formattedTime


            // Both built-in ids are cast to Record, so those items must be Records or the cast
            // throws ClassCastException; items of other types keep the plain date line and skip
            // bindImageView.
            if (item.libraryItem.id == "storyOfFounder") {
                val record = item.libraryItem as Record
                itemHolder.binding.infoTextView.text =
                    itemHolder.context.getString(R.string.info_story_of_clliff)
                itemHolder.bindImageView(record)
            } else if (item.libraryItem.id == "tutorial") {
                val record = item.libraryItem as Record
                itemHolder.binding.infoTextView.text =
                    itemHolder.context.getString(R.string.info_tutorial)
                itemHolder.bindImageView(record)
            } else if (item.libraryItem.type == LibraryItem.Type.RECORD) {
                val record = item.libraryItem as Record
                itemHolder.binding.infoTextView.text =
                    itemHolder.context.getString(
                        R.string.info_library_item,
                        formattedTime,
                        record.recordType.displayName,
                    )
                itemHolder.bindImageView(record)
            }

            // Every button goes through handler, so the row closes after the action is reported.
            itemHolder.binding.deleteButton.setOnClickListener {
                handler.onAction(item.libraryItem, ItemAction.DELETE)
            }
            itemHolder.binding.archiveButton.setOnClickListener {
                handler.onAction(item.libraryItem, ItemAction.ARCHIVE)
            }

            itemHolder.binding.shareButton.setOnClickListener {
                handler.onAction(item.libraryItem, ItemAction.SHARE)
            }
            itemHolder.binding.itemContainer.setOnClickListener {
                handler.onAction(item.libraryItem, ItemAction.PLAY)
            }
        } else if (item is ListRow.ItemRow) {
            val itemHolder = holder as PendingItemViewHolder
        }
    }

    /**
     * Only types 0 and 1 are built; any other type throws.
     */
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ): RecyclerView.ViewHolder =
        when (viewType) {
            // pending item
            0 -> {
                val binding = PendingLibraryItemBinding.inflate(
                    LayoutInflater.from(parent.context), parent, false,
                )
                PendingItemViewHolder(binding)
            }

            // library item
            1 -> {
                val binding = LibraryItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                // The parent context is kept for the strings, dimensions and colors read while
                // binding.
                LibraryItemViewHolder(binding, parent.context)
            }

            else -> throw Exception("View holder of this type is not supported")
        }

    /**
     * Holder for items of the pending type.
     */
    class PendingItemViewHolder(
        binding: PendingLibraryItemBinding,
    ) : RecyclerView.ViewHolder(binding.root)

    inner class LibraryItemViewHolder(val binding: LibraryItemBinding, val context: Context) :
        RecyclerView.ViewHolder(binding.root) {

        /**
         * Each bind cancels the previous image load and launches its own under a new job.
         */
        var scope: Job? = Job()
        fun bindImageView(record: Record) {
            // Cancelling the old job stops a load started for this view's previous record, so a
            // late result cannot overwrite the new image.
            scope?.cancel()
            scope = Job()
            if (record.id == "storyOfFounder") {
                binding.imageView.setImageResource(R.drawable.weitzman_brown)
            } else if (record.id == "tutorial") {
                binding.imageView.setImageResource(R.drawable.ic_speechifylogo)
            } else {
                // Cleared first so the previous record's image doesn't show while the new one
                // loads.
                binding.imageView.setImageDrawable(null)
                val job = scope!!
                val lifecycleScope = CoroutineScope(AppCoroutines.mainContext() + job)

                lifecycleScope.launch {
                    val size = context.resources.getDimensionPixelSize(R.dimen.library_item_icon_size)
                    val drawable = record.getDrawable(context, size)
                    binding.imageView.setImageDrawable(drawable.drawable)

                    if (drawable.isFromResource) {
                        val padding = TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP,
                            12f,
                            context.resources.displayMetrics,
                        ).roundToInt()
                        binding.imageView.setPadding(padding, padding, padding, padding)
                        binding.imageView.scaleType = ImageView.ScaleType.CENTER_INSIDE
                    } else {
                        val padding = TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP,
                            0f,
                            context.resources.displayMetrics,
                        ).roundToInt()
                        binding.imageView.setPadding(padding, padding, padding, padding)
                        binding.imageView.scaleType = ImageView.ScaleType.CENTER_CROP
                    }
                }
            }
            // These values apply at once and stay for the built-in ids; for other records the
            // coroutine overrides them when its drawable arrives. A record that is not
            // storyOfFounder and has a null coverImagePath, such as tutorial without a cover, gets
            // CENTER_INSIDE and 12dp padding.
            binding.imageView.scaleType = if (
                (record.id != "storyOfFounder" && record.coverImagePath == null)
            ) {
                ImageView.ScaleType.CENTER_INSIDE
            } else {
                ImageView.ScaleType.CENTER_CROP
            }
            // The dp value scales by screen density; for example, 12dp at density 3.0 rounds to
            // 36px.
            val padding = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                if (record.id != "storyOfFounder" && record.coverImagePath == null) 12f else 0f,
                context.resources.displayMetrics,
            ).roundToInt()
            binding.imageView.setPadding(padding, padding, padding, padding)

            // storyOfFounder's container is 64x76dp and every other record's is 64x64dp; the new
            // params carry only width and height, so they replace any constraints the container
            // had in its layout file.
            val height =
                if (record.id == "storyOfFounder") {
                    76f
                } else {
                    64f
                }
            val layoutParams = ConstraintLayout.LayoutParams(
                TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    64f,
                    context.resources.displayMetrics,
                ).roundToInt(),
                TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    height,
                    context.resources.displayMetrics,
                ).roundToInt(),
            )
            binding.itemImageContainer.layoutParams = layoutParams
            // tutorial gets the primary color behind its logo; every other record, storyOfFounder
            // included, gets secondary_dark.
            binding.itemImageContainer.setCardBackgroundColor(
                ContextCompat.getColor(
                    context,
                    if (record.id == "tutorial") {
                        R.color.primary
                    } else {
                        R.color.secondary_dark
                    },
                ),
            )
        }
    }
}
