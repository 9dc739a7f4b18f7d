package app.billing

import kotlinx.coroutines.flow.MutableStateFlow

/** Messages (string resources) that background work hands to the screen showing snackbars. */
class UiMessenger {
    val messages = MutableStateFlow<Int?>(null)

    /** The pending record id the page worker has just turned into a record ("ready to listen"). */
    val readyFlow = MutableStateFlow<Long?>(null)
}
