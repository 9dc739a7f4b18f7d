package observers

import android.util.Log
import androidx.lifecycle.Observer
import app.analytics.AnalyticsManager
import com.belmerix.speechify2.screens.zenveZo.WebPageTextPreviewFragment
import com.google.android.material.snackbar.Snackbar

/**
 * ObserverDispatcher kind 11: a message from saveZenveZo's checks is tracked and shown in a
 * Snackbar on the preview.
 */
internal class DoneEventObserver(private val fragment: WebPageTextPreviewFragment) : Observer<String> {

    override fun onChanged(value: String) {
        val properties = mapOf("message" to value)
        AnalyticsManager.logEvent("android_web_import_error_shown", properties)
        Log.d("AnalyticsManagerLogging", "track: eventName: web_import_error_shown, properties : $properties ")
        val binding = fragment.binding ?: return
        Snackbar.make(binding.container, value, Snackbar.LENGTH_LONG).show()
    }
}
