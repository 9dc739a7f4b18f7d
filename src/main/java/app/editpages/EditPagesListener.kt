/*
 * Handles edits from the scan page list by recording an analytics event and then changing the page
 * list in the fragment's ScanViewModel. trackEvent runs as an argument, so the Amplitude event,
 * named with an "android_" prefix and empty properties, is sent before LogUtils receives the log
 * text. Page changes are made on model.pages and followed by refreshPages.
 */
package app.editpages

import android.os.Bundle
import androidx.navigation.fragment.NavHostFragment
import app.camera.LogUtils
import com.amplitude.api.Amplitude
import org.json.JSONObject
import com.belmerix.speechify2.R
import com.belmerix.speechify2.screens.scan.ScanViewModel
import com.belmerix.speechify2.screens.scan.edit.EditPagesFragment

class EditPagesListener(val fragment: EditPagesFragment) : PagesAdapter.PageEditListener {
    override fun onPageSelected(path: String, selected: Boolean) {
        val model = fragment.viewModel
        val properties = emptyMap<String, Any>()
        LogUtils.appendAndLog(
            trackEvent("page_selected", properties),
            ", properties : ",
            properties,
            ' ',
            "AnalyticsManagerLogging",
        )
        // Only the first page with a matching path is changed. An unknown path changes nothing,
        // but refreshPages still runs.
        model.pages.firstOrNull { it.path == path }?.selected = selected
        model.refreshPages()
    }

    override fun onAddPageClicked() {
        val properties = emptyMap<String, Any>()
        LogUtils.appendAndLog(
            trackEvent("edit_new_page_clicked", properties),
            ", properties : ",
            properties,
            ' ',
            "AnalyticsManagerLogging",
        )
        NavHostFragment.findNavController(fragment).navigate(R.id.action_editPagesFragment_to_cameraFragment, Bundle())
    }

    override fun onPageMoved(source: ScanViewModel.ScanPage, target: ScanViewModel.ScanPage) {
        val model = fragment.viewModel
        val from = source.path
        val to = target.path
        val properties = emptyMap<String, Any>()
        LogUtils.appendAndLog(
            trackEvent("item_moved", properties),
            ", properties : ",
            properties,
            ' ',
            "AnalyticsManagerLogging",
        )
        // Both paths must be in model.pages; otherwise indexOfFirst returns -1 and removeAt or add
        // throws.
        val fromIndex = model.pages.indexOfFirst { it.path == from }
        val toIndex = model.pages.indexOfFirst { it.path == to }
        // Removing first shifts later pages down one. For pages [A, B, C] with A moved onto C,
        // fromIndex is 0 and toIndex is 2. Removal leaves [B, C], and the add gives [B, C, A].
        model.pages.add(toIndex, model.pages.removeAt(fromIndex))
        model.refreshPages()
    }

    /** Sends the event to Amplitude and starts its log line, for LogUtils.appendAndLog to finish. */
    private fun trackEvent(name: String, properties: Map<String, Any>): StringBuilder {
        Amplitude.getInstance().logEvent("android_" + name, JSONObject(properties))
        return StringBuilder("track: eventName: ").append(name)
    }
}
