package app.billing

import androidx.annotation.StringRes
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Messages from background work to the home screen; each value is cleared (set to null) once shown.
 * messages: a failure to show (string resource); resultFlow: a success to show; readyFlow: the
 * pending uid of an import that is ready to listen.
 */
class UiMessenger {
    val messages = MutableStateFlow<Int?>(null)
    val resultFlow = MutableStateFlow<Int?>(null)
    val readyFlow = MutableStateFlow<Long?>(null)
}

/** Posts [message] on this message flow. */
fun MutableStateFlow<Int?>.show(@StringRes message: Int) {
    value = message
}
