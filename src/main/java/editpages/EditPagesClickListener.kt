/*
 * One listener class serves every edit-pages button, told apart by kind. Each click reads the
 * fragment's view model at that moment, logs an event, then acts. Select all and delete change
 * model.pages in place and then call refreshPages, so the change reaches whatever observes the
 * pages.
 */
package editpages

import android.util.Log
import android.view.View
import androidx.navigation.fragment.NavHostFragment
import com.amplitude.api.Amplitude
import com.belmerix.speechify2.screens.scan.edit.EditPagesFragment
import org.json.JSONObject

/**
 * The edit-pages buttons: 0 close (back), 1 done (finishes the scan through the done event),
 * 2 select all, 3 delete the selected pages.
 */
class EditPagesClickListener(
    private val fragment: EditPagesFragment,
    private val kind: Int,
) : View.OnClickListener {
    override fun onClick(v: View?) {
        val model = fragment.viewModel
        when (kind) {
            0 -> {
                track("edit_pages_closed")
                NavHostFragment.findNavController(fragment).navigateUp()
            }
            1 -> {
                track("edit_pages_done")
                model.doneEvent.value = true
            }
            2 -> {
                track("edit_pages_select_all")
                model.pages.forEach { it.selected = true }
                model.refreshPages()
            }
            else -> {
                track("edit_pages_delete_selected")
                model.pages.removeAll { it.selected }
                model.refreshPages()
            }
        }
    }

    private fun track(name: String) {
        val properties = emptyMap<String, Any>()
        // The name gets an android_ prefix, and the empty map becomes the JSON {}.
        Amplitude.getInstance().logEvent("android_$name", JSONObject(properties))
        Log.d("AnalyticsManagerLogging", "track: eventName: $name, properties : $properties ")
    }
}
