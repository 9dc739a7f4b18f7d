/*
 * Copies each edit of a text field into the view model's previewTitle and logs an analytics event
 * on the first edit only. The fragment's hasEditedText flag records that first edit, so later
 * edits skip the event.
 */
package zenvezo.bridge

import app.analytics.AnalyticsManager
import android.text.Editable
import android.text.TextWatcher
import app.camera.AnalyticsLogger
import app.camera.LogUtils
import com.belmerix.speechify2.screens.zenveZo.WebPageTextPreviewFragment

class TitleTextWatcher(private val fragment: WebPageTextPreviewFragment) : TextWatcher {

  override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}

  override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}

  override fun afterTextChanged(edited: Editable?) {
    // The flag is set before the event is logged, so the event fires at most once while the flag
    // stays true.
    if (!fragment.hasEditedText) {
      fragment.hasEditedText = true
      val properties = emptyMap<String, Any>()
      LogUtils.appendAndLog(
        AnalyticsLogger.logEventAndAppend(
          properties,
          AnalyticsManager.getInstance(),
          "android_" + "web_import_title_edited",
          "track: eventName: ",
          "web_import_title_edited"
        ),
        ", properties : ", properties, ' ', "AnalyticsManagerLogging"
      )
    }
    // Kotlin's toString on a null Editable yields the string "null".
    fragment.viewModel.previewTitle.value = edited.toString()
  }

}
