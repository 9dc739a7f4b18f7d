/*
 * Saves edited pages and reports progress through the model's titleResult: Loading first, then
 * Failure or Success. Blank text stops the save early. Otherwise only pages whose text differs
 * from the model's current items are stored locally, and then a unique background update worker is
 * queued.
 */
package app.home

import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequestBuilder
import app.billing.Resource
import app.localdb.ProcessedPage
import com.belmerix.speechify2.R
import com.belmerix.speechify2.workers.UpdatePageWorker
import com.belmerix.speechify2.screens.home.ListenViewModel

/** Saves the changed pages of the current record and schedules the page update worker. */
class SavePagesCoroutine(
        private val model: ListenViewModel,
        private val pages: List<ProcessedPage>,
        private val recordId: String
) {
    suspend fun run() {
        try {
            model.titleResult.postValue(Resource.Loading())
            // Null texts count as empty. The save is refused only when every page is blank after
            // trimming, so one page with text lets all pages through.
            if (pages.joinToString("") { (it.parsedText ?: "").trim() }.isBlank()) {
                model.titleResult.postValue(Resource.Failure("Cannot update the article with empty text."))
                return
            }
            val changedPages = mutableListOf<ProcessedPage>()
            pages.forEachIndexed { index: Int, processedPage: ProcessedPage ->
                if ((model.items?.size ?: 0) > index) {
                    val text = model.items?.get(index)?.parsedText
                    if (text != processedPage.parsedText) {
                        changedPages.add(processedPage)
                    }
                }
            }
            // This local value shadows the constructor's recordId. The flow value goes first to
            // updatePagesLocally and the constructor field goes second.
            val recordId: String = model.recordIdFlow.value
                    ?: throw Exception(model.stringProvider.getString(R.string.view_model_listen_missing_record_id))

            // Any failure up to and including the local save is posted as a Failure and ends the
            // run, so no work is queued.
            model.libraryRepository.updatePagesLocally(recordId, this.recordId, changedPages)
        } catch (e: Throwable) {
            showError(e)
            return
        }

        try {
            // With KEEP, a pending "updatePage" request is left in place and this new one is
            // discarded.
            model.workManager.enqueueUniqueWork("updatePage", ExistingWorkPolicy.KEEP, OneTimeWorkRequestBuilder<UpdatePageWorker>().addTag("updatePage").build())
            // The local recordId from the first try block is out of scope here, so Success carries
            // the constructor's recordId.
            model.titleResult.postValue(Resource.Success(recordId))
        } catch (e: Throwable) {
            showError(e)

        }
    }

    private fun showError(e: Throwable) {
        model.titleResult.postValue(Resource.Failure(e.message ?: "Unknown error"))
    }
}
