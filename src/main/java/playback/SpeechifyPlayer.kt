package playback

import android.content.Context
import android.os.Looper
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player

/**
 * Holds the app's one ExoPlayer, created on first use on the main thread, and plays media items
 * or lists of audio chunks on it.
 */
class SpeechifyPlayer(context: Context) {

    private val appContext = context.applicationContext
    private val listeners = mutableListOf<Player.Listener>()

    var exoPlayer: ExoPlayer? = null
        private set

    /** The player, or null before first use. */
    val player: ExoPlayer?
        get() = exoPlayer

    /** Creates the player now (the player service binds its session and notification to it). */
    fun ensureInitialized() {
        player()
    }

    val isPlaying: Boolean
        get() = exoPlayer?.isPlaying == true

    private fun player(): ExoPlayer =
        exoPlayer ?: ExoPlayer.Builder(appContext).setLooper(Looper.getMainLooper()).build()
            .also { exoPlayer = it }

    fun play(mediaItem: MediaItem) {
        val player = player()
        player.setMediaItem(mediaItem)
        player.prepare()
        player.play()
    }

    /** Runs the action (it sets the media items and starts playback) on the player. */
    fun playChunks(action: (ExoPlayer) -> Unit) {
        val player = player()
        clearListeners()
        action(player)
    }

    fun addListener(listener: Player.Listener) {
        listeners += listener
        player().addListener(listener)
    }

    /** A listener that stays across stops (a speech engine's, which plays one text after another). */
    fun addLastingListener(listener: Player.Listener) {
        player().addListener(listener)
    }

    /** Sets the item to play and prepares it. */
    fun setMediaItem(mediaItem: MediaItem) {
        val player = player()
        player.setMediaItem(mediaItem)
        player.prepare()
    }

    fun seekTo(positionMs: Long) {
        exoPlayer?.seekTo(positionMs)
    }

    fun play() {
        player().play()
    }

    val currentPosition: Long
        get() = exoPlayer?.currentPosition ?: 0L

    /** Called when the playing item's metadata changed (the player service refreshes its session). */
    var onMediaSessionUpdate: (() -> Unit)? = null

    fun updateMediaSession() {
        onMediaSessionUpdate?.invoke()
    }

    fun setSpeed(speed: Float) {
        exoPlayer?.setPlaybackSpeed(speed)
    }

    fun pause() {
        exoPlayer?.pause()
    }

    fun resume() {
        exoPlayer?.play()
    }

    fun stop() {
        exoPlayer?.stop()
        clearListeners()
    }

    /** Playback reached its end: the listeners of that playback are dropped. */
    fun finish() {
        clearListeners()
    }

    fun release() {
        clearListeners()
        exoPlayer?.release()
        exoPlayer = null
    }

    private fun clearListeners() {
        exoPlayer?.let { player -> listeners.forEach(player::removeListener) }
        listeners.clear()
    }
}
