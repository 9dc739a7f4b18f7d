package app.billing

import androidx.annotation.StringRes
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Messages from background work to the home screen. messages: a failure to show (string resource),
 * each one shown once, by the Home open at the time (no replay: a Home opened later doesn't show it;
 * an equal message shows again); resultFlow: a success to show; readyFlow: the pending uid of an
 * import that is ready to listen, cleared (set to null) once shown.
 */
class UiMessenger {
    val messages = MutableSharedFlow<Int>(extraBufferCapacity = 16)
    val resultFlow = MutableStateFlow<Int?>(null)
    val readyFlow = MutableStateFlow<Long?>(null)
}

/** Posts [message] on this message flow. */
fun MutableSharedFlow<Int>.show(@StringRes message: Int) {
    tryEmit(message)
}
