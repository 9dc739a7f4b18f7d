/*
 * Dispatches a playback action to the media session when one is given; a null action returns null
 * and nothing is dispatched.
 */
package app.notifications.observe

import app.callbacks.PlayerServiceEvents
import app.media.MediaSessionDispatcher
import com.belmerix.speechify2.notifications.PlayerService

internal suspend fun PlaybackActionCollector(service: PlayerService, action0: PlayerServiceEvents.PlaybackActionEvent?) = action0?.let { action ->
                MediaSessionDispatcher.dispatch(service.mediaSession, action)
            }
