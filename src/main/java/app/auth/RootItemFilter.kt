/*
 * Accepts a record only if its type is scan, file, TXT, web or PDF and it has no parent folder.
 */
package app.auth

import com.belmerix.speechify2.models.Record

object RootItemFilter : (Record) -> Boolean {
    override fun invoke(libraryItem: Record) =
        libraryItem.recordType in setOf(
            Record.Type.SCAN,
            Record.Type.FILE,
            Record.Type.TXT,
            Record.Type.WEB,
            Record.Type.PDF,
        ) && libraryItem.parentFolderId == null
}
