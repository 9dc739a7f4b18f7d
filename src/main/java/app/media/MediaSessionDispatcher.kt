package app.media

import android.os.Bundle
import android.support.v4.media.session.MediaSessionCompat
import app.callbacks.PlayerCallbacks
import app.callbacks.PlayerServiceEvents

/** Sends the player service's events to the session's clients. */
object MediaSessionDispatcher {
    fun dispatch(session: MediaSessionCompat, event: PlayerServiceEvents) {
        session.sendSessionEvent(event.name, event.extras())
    }
}

/** Sends the model's highlight and refresh requests to the session's clients. */
object MediaSessionUtils {
    fun update(session: MediaSessionCompat, callback: PlayerCallbacks) {
        when (callback) {
            is PlayerCallbacks.Highlight -> session.sendSessionEvent(
                PlayerServiceEvents.HIGHLIGHT,
                Bundle().apply { putInt(PlayerServiceEvents.EXTRA_VALUE, callback.speed) },
            )
            PlayerCallbacks.Refresh -> session.sendSessionEvent(PlayerServiceEvents.REFRESH, Bundle())
        }
    }
}
