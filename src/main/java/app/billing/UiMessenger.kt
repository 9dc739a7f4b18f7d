package app.billing

import kotlinx.coroutines.flow.MutableStateFlow

/** Messages (string resources) that background work hands to the screen showing snackbars. */
class UiMessenger {
    val messages = MutableStateFlow<Int?>(null)
}
