/*
 * Archives a library record for HomeViewModel by merging an isArchived flag into its Firestore
 * items document. It then records an analytics event, moves the selection to the first record if
 * this record was selected and posts a success snackbar.
 */
package app.home

import app.billing.SnackMessage
import com.belmerix.speechify2.R
import com.belmerix.speechify2.models.Record
import com.belmerix.speechify2.screens.home.HomeViewModel
import com.google.firebase.firestore.SetOptions
import kotlinx.coroutines.tasks.await

// region archiving
suspend fun HomeViewModel.archiveLibraryItem(
    record: Record,
) {
    val recordId = record.id
    // A merge writes only isArchived and keeps every other field. If the write fails, await throws
    // and the remaining steps are skipped.
    libraryRepository.firestore.collection("items").document(recordId)
        .set(mapOf("isArchived" to true), SetOptions.merge()).await()

    // tracks the event and logs it under the analytics tag
    val properties = mapOf("type" to record.recordType)
    track("record_archived", properties)

    if (recordId == selectedRecord.value?.id) {
        postFirstRecord()
    }

    snackbarMessages.postValue(SnackMessage(
        R.string.activity_home_msg_item_has_been_archived,
        SnackMessage.SnackType.SUCCESS,
    ))
}
// endregion
