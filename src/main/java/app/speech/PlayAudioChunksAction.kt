/*
 * Loads base64 MP3 chunks into ExoPlayer as data URIs and starts playback at the given item and
 * offset. With resetOffset, engine.position, the time accumulated from earlier chunks, starts
 * again at zero. Once play is called, the engine state becomes PLAYING, and a
 * PlaybackStateListener sharing offsetHolder is registered to grow that offset at each chunk
 * change.
 */
package app.speech

import com.belmerix.speechify2.common.tts.models.EngineState
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.MediaMetadata
import kotlin.jvm.internal.Ref

class PlayAudioChunksAction(
    private val resetOffset: Boolean,
    private val engine: SpeechPlayer,
    private val audioChunks: List<String>,
    private val windowIndex: Int,
    private val positionMs: Long,
    private val onPlaybackStarted: () -> Unit
) : (ExoPlayer) -> Unit {
    override fun invoke(player: ExoPlayer) {
        if (resetOffset) {
            engine.position = 0
        }
        val mediaItems = audioChunks.map { chunk ->
            MediaItem.Builder()
                .setUri("data:audio/mp3;base64,$chunk")
                .setMediaMetadata(MediaMetadata.Builder().setTitle("").build())
                .build()
        }
        player.setMediaItems(mediaItems)
        player.prepare()
        // Starts at 0 and later holds the duration of the chunk now playing, so each transition
        // adds exactly one chunk's length to engine.position.
        val offsetHolder = Ref.LongRef()
        player.setPlaybackSpeed(engine.speed.toFloat().div(200))
        player.seekTo(windowIndex, positionMs)
        player.play()

        engine.state.value = EngineState.PLAYING

        // onPlaybackStarted runs on every media item transition, not just once.
        // through the holder, which drops it when the next chunks play
        engine.player.addListener(PlaybackStateListener(
            engine,
            offsetHolder,
            player,
            onPlaybackStarted
        ))
    }
}
