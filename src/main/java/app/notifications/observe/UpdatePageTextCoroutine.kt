/*
 * Reloads a record's pages into the player model without autoplay, starting at the record's saved
 * charIndex. A null record or a failed page fetch leaves the model untouched. A null page list
 * loads as empty, and a blank description then becomes an empty string.
 */
package app.notifications.observe

import app.localdb.ProcessedPage

internal class UpdatePageTextCoroutine(
    private val model: PlayerServiceModel,
    private val documentId: String,
) {
    suspend fun execute() {
        val record = model.firestoreRepository.getRecord(documentId) ?: return
        val result = model.firestoreRepository.getRecordPagesWithText(documentId)

        if (result.isSuccess) {
            val list = result.data as List<ProcessedPage>?

            if (record.description.isNullOrBlank()) {
                record.description = list?.firstOrNull()?.parsedText?.take(120) ?: ""
            }

            model.load(
                record = record,
                pages = list ?: emptyList(),
                autoPlay = false,
                startCharIndex = record.charIndex,
            )
        }
    }
}
