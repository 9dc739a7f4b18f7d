/*
 * Tells DiffUtil how two item lists differ, with a kind flag choosing the comparison. With kind 0,
 * items match by identity and contents by equals. With any other kind, every item is cast to
 * ScanViewModel.ScanPage and matched by id, and the old and new sizes are read from the swapped
 * fields.
 */
package app.sections

import androidx.recyclerview.widget.DiffUtil
import com.belmerix.speechify2.screens.scan.ScanViewModel

// kind 1 is created with (newPages, oldPages), so the two lists swap roles there
class DiffCallback<T : Identifiable>(private var oldItems: List<T>, private var newItems: List<T>, private val kind: Int) : DiffUtil.Callback() {
    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return when (kind) {
            0 -> {
                // Identity strings decide whether a row is the same item, even if other fields
                // changed.
                oldItems[oldItemPosition].identity == newItems[newItemPosition].identity
            }
            else -> {
                (newItems[oldItemPosition] as ScanViewModel.ScanPage).id == (oldItems[newItemPosition] as ScanViewModel.ScanPage).id
            }
        }
    }

    /**
     * Outside kind 0, a page whose position changed always counts as changed content, because
     * oldItemPosition must equal newItemPosition as well as id and index.
     */
    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return when (kind) {
            0 -> {
                oldItems[oldItemPosition] == newItems[newItemPosition]
            }
            else -> {
                (newItems[oldItemPosition] as ScanViewModel.ScanPage).id == (oldItems[newItemPosition] as ScanViewModel.ScanPage).id && (newItems[oldItemPosition] as ScanViewModel.ScanPage).index == (oldItems[newItemPosition] as ScanViewModel.ScanPage).index && oldItemPosition == newItemPosition
            }
        }
    }

    override fun getOldListSize(): Int {
        return when (kind) {
            0 -> {
                oldItems.size
            }
            else -> {
                // The old size comes from newItems, so it stays consistent with the swapped
                // indexing in the two comparison methods.
                newItems.size
            }
        }
    }

    override fun getNewListSize(): Int {
        return when (kind) {
            0 -> {
                newItems.size
            }
            else -> {
                oldItems.size
            }
        }
    }
}
