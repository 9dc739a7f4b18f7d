/*
 * Sets a record's description from the first snapshot of its processed pages' text.
 */
package app.auth

import com.belmerix.speechify2.models.Record
import kotlinx.coroutines.flow.first

class UpdateDescriptionTask(
    private val repository: LibraryRepository,
    private val record: Record,
) {
    suspend fun run() {
        val processedPages = repository.processedPageDao.observeByRecordUid(record.id).first()
        // Joins pages with spaces, turns newlines into spaces and keeps only the first 120
        // characters.
        val text = processedPages.joinToString(separator = " ") { it.parsedText?.trim() ?: "" }
            .replace("\n", " ")
            .take(120)
        record.description = text
    }
}
