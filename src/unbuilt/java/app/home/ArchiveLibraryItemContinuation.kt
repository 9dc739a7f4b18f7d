package app.home

import app.analytics.EventLogBuilder
import app.billing.SnackMessage
import app.camera.AnalyticsLogger
import app.camera.LogUtils
import com.belmerix.speechify2.R
import com.belmerix.speechify2.models.Record
import com.belmerix.speechify2.screens.home.HomeViewModel
import com.google.firebase.firestore.SetOptions
import kotlinx.coroutines.tasks.await

// region archiving
private suspend fun HomeViewModel.archiveLibraryItem(
    record: Record,
) {
    val recordId = record.id
    // A merge write changes only isArchived and keeps the document's other fields. await suspends
    // until the write finishes, and a failure throws before any logging or UI change.
    libraryRepository.firestore.collection("items").document(recordId)
        .set(mapOf("isArchived" to true), SetOptions.merge()).await()

    // tracks the event and logs it under the analytics tag
    val properties = mapOf("type" to record.recordType)
    LogUtils.log(
        AnalyticsLogger.track(
            properties,
            EventLogBuilder.build("record_archived", "eventName", properties, "properties"),
            "android_" + "record_archived",
            "track: eventName: ",
            "record_archived",
        ),
        ", properties : ",
        properties,
        ' ',
        "AnalyticsManagerLogging",
    )

    // If the archived record was the selected one, the selection moves to the first record.
    if (recordId == selectedRecord.value?.id) {
        postFirstRecord()
    }

    // The success message appears only after the write has completed.
    snackbarMessages.value = SnackMessage(
        R.string.activity_home_msg_item_has_been_deleted,
        SnackMessage.SnackType.SUCCESS,
    )
}
// endregion
