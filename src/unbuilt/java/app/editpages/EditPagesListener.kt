package app.editpages

import android.os.Bundle
import app.analytics.AnalyticsManager
import app.di2.AmplitudeProvider
import app.di2.AnalyticsEventLogger
import app.di2.DebugLog
import com.belmerix.speechify2.R
import com.belmerix.speechify2.screens.scan.ScanViewModel
import com.belmerix.speechify2.screens.scan.edit.EditPagesFragment

/**
 * Forwards adapter events to the fragment's view model and logs an analytics event before each
 * change.
 */
class EditPagesListener(val fragment: EditPagesFragment) : PagesAdapter.PageEditListener {
    override fun onPageSelected(path: String, selected: Boolean) {
        val model = fragment.viewModel
        // Events are sent with an empty properties map.
        val properties = emptyMap<String, Any>()
        DebugLog.log(
            AnalyticsEventLogger.logEvent(
                properties,
                AnalyticsManager.client(),
                "android_" + "page_selected",
                "track: eventName: ",
                "page_selected",
            ),
            ", properties : ",
            properties,
            ' ',
            "AnalyticsManagerLogging",
        )
        // An unknown path changes nothing, but refreshPages still runs.
        model.pages.firstOrNull { it.path == path }?.selected = selected
        model.refreshPages()
    }

    override fun onAddPageClicked() {
        val properties = emptyMap<String, Any>()
        DebugLog.log(
            AnalyticsEventLogger.logEvent(
                properties,
                AmplitudeProvider.provideAmplitude("edit_new_page_clicked", "eventName", properties, "properties"),
                "android_" + "edit_new_page_clicked",
                "track: eventName: ",
                "edit_new_page_clicked",
            ),
            ", properties : ",
            properties,
            ' ',
            "AnalyticsManagerLogging",
        )
        // Opens the camera screen with an empty argument bundle.
        ed.m0_2.k(fragment).e(R.id.action_editPagesFragment_to_cameraFragment, Bundle())
    }

    override fun onPageMoved(source: ScanViewModel.ScanPage, target: ScanViewModel.ScanPage) {
        val model = fragment.viewModel
        val from = source.path
        val to = target.path
        val properties = emptyMap<String, Any>()
        DebugLog.log(
            AnalyticsEventLogger.logEvent(
                properties,
                AnalyticsManager.client(),
                "android_" + "item_moved",
                "track: eventName: ",
                "item_moved",
            ),
            ", properties : ",
            properties,
            ' ',
            "AnalyticsManagerLogging",
        )
        // Pages are looked up by path, not by adapter position. A path not found gives -1, and
        // removeAt or add then throws.
        val fromIndex = model.pages.indexOfFirst { it.path == from }
        val toIndex = model.pages.indexOfFirst { it.path == to }
        // removeAt runs before add, so toIndex applies to the shortened list. Moving A from 0 to 2
        // in [A, B, C] gives [B, C, A].
        model.pages.add(toIndex, model.pages.removeAt(fromIndex))
        model.refreshPages()
    }
}
