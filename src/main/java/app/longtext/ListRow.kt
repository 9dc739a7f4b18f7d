/*
 * Defines a sealed row type for a list that mixes pending records with library items. Equality and
 * hash delegate to the wrapped object, each subclass reports its own view type (0 or 1), and
 * identity is a string ID taken from the wrapped object.
 */
package app.longtext

import app.localdb.PendingRecordWithAttachments
import app.sections.Identifiable
import com.belmerix.speechify2.models.LibraryItem

sealed class ListRow : Identifiable {
    override fun equals(other: Any?): Boolean {
        if (other !is ListRow) return false

        return when {
            // Rows of different subclasses are never equal, even when both wrap equal-looking
            // data.
            other is ItemRow && this is ItemRow -> other.item == item
            other is LibraryItemRow && this is LibraryItemRow -> other.libraryItem == libraryItem
            else -> false
        }
    }

    override fun hashCode(): Int {
        return when (this) {
            is ItemRow -> item.hashCode()
            is LibraryItemRow -> libraryItem.hashCode()
        }
    }

    abstract fun viewType(): Int

    class ItemRow(val item: PendingRecordWithAttachments) : ListRow() {
        /**
         * The record's uid, turned into a string, identifies the row.
         */
        override val identity get() = item.pendingRecord.uid.toString()

        override fun viewType() = 0
    }

    class LibraryItemRow(val libraryItem: LibraryItem) : ListRow() {
        override fun viewType() = 1
        override val identity get() = libraryItem.id
    }
}
