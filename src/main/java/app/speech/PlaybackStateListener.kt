package app.speech

import com.belmerix.speechify2.common.tts.models.EngineState
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import kotlin.jvm.internal.Ref

class PlaybackStateListener(
    private val engine: SpeechPlayer,
    private val offsetHolder: Ref.LongRef,
    private val player: ExoPlayer,
    private val onDiscontinuity: () -> Unit
) : Player.Listener {
    /**
     * On a media item transition, the offset saved for the previous item is added to
     * engine.position, then a new offset is saved.
     */
    override fun onMediaItemTransition(mediaItem: MediaItem?, reason: Int) {
        // setting the playlist is no move to a next chunk
        if (reason == Player.MEDIA_ITEM_TRANSITION_REASON_PLAYLIST_CHANGED) return
        engine.position += offsetHolder.element
        offsetHolder.element = player.duration.coerceAtLeast(0L) // C.TIME_UNSET while the length is not known yet
        onDiscontinuity()
    }

    override fun onPlaybackStateChanged(data: Int) {
        when (data) {
            // 3: ready to play
            3 -> {
                // Saved here so the next transition adds it to the position.
                offsetHolder.element = player.duration.coerceAtLeast(0L) // C.TIME_UNSET while the length is not known yet
            }
            // 4: playback has ended
            4 -> {
                engine.state.value = EngineState.ENDED
                // On end, player.duration is added directly rather than through offsetHolder.
                engine.position += player.duration.coerceAtLeast(0L)
            }
        }
    }
}
