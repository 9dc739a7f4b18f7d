/*
 * Checks the title, text and URL in the view model. When all are present, it stores a pending web
 * record and its page details, logs an analytics event, then publishes the new record id.
 * Otherwise it publishes a message for the first failed check.
 */
package zenvezo.bridge

import app.analytics.AnalyticsManager
import app.camera.AnalyticsLogger
import app.camera.LogUtils
import app.camera.MapUtils
import app.localdb.PendingRecord
import app.localdb.PendingRecordZenveZo
import com.belmerix.speechify2.models.Record
import com.belmerix.speechify2.screens.zenveZo.ZenveZoViewModel
import java.util.Date

suspend fun ZenveZoViewModel.saveZenveZo() {
  val title = previewTitle.value
  val content = previewText.value
  val favicon = pageFavicon.value
  val url = currentUrl.value

  // Checks run in order, so a blank title together with blank text reports only the title message.
  val validation = when {
    title.isNullOrBlank() -> "Please add a title to this document."
    content.isNullOrBlank() -> "Could not add an empty record to the library."
    url.isNullOrBlank() -> "Something went wrong, please restart the import."
    else -> null
  }

  if (validation == null) {
    val rr = PendingRecord(
      recordType = Record.Type.WEB,
      createdAt = Date()
    )

    // The id returned for the inserted record links the detail row through recordId.
    val id = pendingRecordDao.insert(rr)
    val rwi = PendingRecordZenveZo(
      uid = 0L,
      text = content!!,
      title = title!!,
      url = url!!,
      recordId = id,
      previewUrl = favicon
    )

    pendingRecordZenveZoDao.insert(rwi)

    val properties = MapUtils.singletonMap("type", Record.Type.WEB.name)
    LogUtils.appendAndLog(
      AnalyticsLogger.logEventAndAppend(
        properties,
        AnalyticsManager.getInstance(),
        "android_" + "added_library_item",
        "track: eventName: ",
        "added_library_item"
      ),
      ", properties : ", properties, ' ', "AnalyticsManagerLogging"
    )
    // Published only after both inserts and the analytics call have finished.
    savedRecordId.setValue(id)
  } else {
    doneEvent.value = validation
  }
}
