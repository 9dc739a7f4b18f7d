package listeners

import android.app.Activity
import android.util.Log
import android.view.View
import androidx.lifecycle.lifecycleScope
import app.analytics.AnalyticsManager
import com.belmerix.speechify2.screens.zenveZo.WebPageTextPreviewFragment
import kotlinx.coroutines.launch
import zenvezo.bridge.saveZenveZo

/**
 * The web-import preview's buttons: kind 0 (WebPageTextPreviewFragment.DEFAULT_STATE) closes the
 * import without saving; 1 saves the preview as a pending web record (ZenveZoActivity then
 * closes with its uid).
 */
internal class ButtonClickListener(
    private val fragment: WebPageTextPreviewFragment,
    private val kind: Int,
) : View.OnClickListener {

    override fun onClick(view: View) {
        when (kind) {
            WebPageTextPreviewFragment.DEFAULT_STATE -> {
                AnalyticsManager.logEvent("android_web_import_dismissed", emptyMap())
                Log.d("AnalyticsManagerLogging", "track: eventName: web_import_dismissed, properties : {} ")
                fragment.requireActivity().setResult(Activity.RESULT_CANCELED)
                fragment.requireActivity().finish()
            }
            else -> fragment.viewLifecycleOwner.lifecycleScope.launch {
                fragment.viewModel.saveZenveZo()
            }
        }
    }
}
