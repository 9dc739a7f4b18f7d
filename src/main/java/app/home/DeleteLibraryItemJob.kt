/*
 * Marks a record removed in Firestore by merging an isRemoved flag, logs the deletion, reselects
 * the first record if the deleted one was selected, and posts a success message.
 */
package app.home

import app.billing.SnackMessage
import com.belmerix.speechify2.R
import com.belmerix.speechify2.models.Record
import com.belmerix.speechify2.screens.home.HomeViewModel
import com.google.firebase.firestore.SetOptions
import kotlinx.coroutines.tasks.await

suspend fun HomeViewModel.deleteLibraryItem(item: Record) {
    // The merge keeps the document's other fields; only isRemoved is written.
    libraryRepository.firestore.collection("items").document(item.id)
        .set(mapOf("isRemoved" to true), SetOptions.merge()).await()

    track(
        "record_deleted", mapOf("type" to item.recordType)
    )

    if (item.id == selectedRecord.value?.id) {
        postFirstRecord()
    }

    // posted: the job runs on the IO dispatcher
    snackbarMessages.postValue(
        SnackMessage(
            message = R.string.activity_home_msg_item_has_been_deleted,
            type = SnackMessage.SnackType.SUCCESS
        )
    )
}
