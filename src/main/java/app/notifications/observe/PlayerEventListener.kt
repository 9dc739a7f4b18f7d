/*
 * Reacts to player events for the service. Playing changes go to the supplied callback, and any
 * playback error shows a long generic toast. Once the player reaches STATE_READY, the service
 * leaves the foreground but keeps its notification up.
 */
package app.notifications.observe

import android.widget.Toast
import com.belmerix.speechify2.notifications.PlayerService
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player

internal class PlayerEventListener(
    private val service: PlayerService,
    private val onPlayingChanged: (Boolean) -> Unit,
) : Player.Listener {
    override fun onIsPlayingChanged(isPlaying: Boolean) {
        onPlayingChanged(isPlaying)
    }

    override fun onPlayerError(error: PlaybackException) {
        Toast
            .makeText(service, "An unknown error occured", Toast.LENGTH_LONG)
            .show()
    }

    override fun onPlaybackStateChanged(playbackState: Int) {
        if (playbackState == Player.STATE_READY) {
            service.stopForeground(false)
        }
    }
}
