package app.home

import app.notifications.observe.ListenSheetEvents
import com.belmerix.speechify2.screens.home.ListenBottomSheet

private class ListenSheetIntListener(
    private val sheet: ListenBottomSheet,
) :
    ((Int) -> Unit) {
    /**
     * Every index is sent to the sheet's view model as an IndexChanged event, with no filtering.
     */
    override fun invoke(int: Int) = sheet.listenSheetViewModel().dispatch(ListenSheetEvents.IndexChanged(int))
}
