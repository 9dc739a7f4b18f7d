/*
 * Function object that turns an Int into a PlayerEvent.Select and dispatches it to the sheet's
 * player view model.
 */
package app.home

import app.notifications.observe.PlayerEvent
import com.belmerix.speechify2.screens.home.ListenBottomSheet

internal class ListenSheetIntListener(
    private val sheet: ListenBottomSheet,
) :
    ((Int) -> Unit) {
    override fun invoke(int: Int) = sheet.playerViewModel.dispatch(PlayerEvent.Select(int))
}
