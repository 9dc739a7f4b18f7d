package app.callbacks

import android.os.Bundle
import com.belmerix.speechify2.common.tts.models.EngineState
import com.belmerix.speechify2.common.tts.models.PlayerPosition

/**
 * What the player service tells its clients through media session events (app.media
 * MediaSessionDispatcher sends them, media.MediaSessionConnection reads them back).
 */
sealed class PlayerServiceEvents(val name: String) {
    abstract fun extras(): Bundle

    /** A named event with its extras, as the service's model queues them. */
    open class PlaybackActionEvent(name: String, private val extras: Bundle? = null) : PlayerServiceEvents(name) {
        override fun extras(): Bundle = extras ?: Bundle()
    }

    class ProgressEvent(val offset: Long) : PlayerServiceEvents(PROGRESS) {
        override fun extras() = Bundle().apply { putLong(EXTRA_VALUE, offset) }
    }

    class ItemEvent(val id: String?) : PlayerServiceEvents(ITEM) {
        override fun extras() = Bundle().apply { putString(EXTRA_VALUE, id) }
    }

    class EngineStateEvent(val state: EngineState) : PlayerServiceEvents(ENGINE_STATE) {
        override fun extras() = Bundle().apply { putString(EXTRA_VALUE, state.name) }
    }

    class PositionEvent(val position: PlayerPosition) : PlayerServiceEvents(POSITION) {
        override fun extras() = Bundle().apply { putInt(EXTRA_VALUE, position.charIndex) }
    }

    class ToastEvent(val message: String) : PlayerServiceEvents(TOAST) {
        override fun extras() = Bundle().apply { putString(EXTRA_VALUE, message) }
    }

    companion object {
        const val EXTRA_VALUE = "value"
        const val PROGRESS = "PROGRESS"
        const val ITEM = "ITEM"
        const val ENGINE_STATE = "ENGINE_STATE"
        const val POSITION = "POSITION"
        const val TOAST = "TOAST"
        const val HIGHLIGHT = "HIGHLIGHT"
        const val REFRESH = "REFRESH"
        const val PREMIUM_MESSAGE = "PREMIUM_MESSAGE"
    }
}

/** What the service's model asks the session to show besides the events above. */
sealed class PlayerCallbacks {
    /** The speed the controls should show (after the service refused a premium one). */
    data class Highlight(val speed: Int) : PlayerCallbacks()

    /** The playing item changed in place: clients re-read the session's metadata. */
    object Refresh : PlayerCallbacks()

    /** A named event for the session's clients. */
    class SessionEvent(name: String, extras: Bundle? = null) :
        PlayerServiceEvents.PlaybackActionEvent(name, extras)
}
