package media

import android.content.ComponentName
import android.content.Context
import android.os.Bundle
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.billing.SingleLiveEvent
import app.callbacks.PlayerServiceEvents
import com.belmerix.speechify2.common.tts.models.EngineState
import com.belmerix.speechify2.common.tts.models.PlayerPosition

/**
 * The app's connection to the player service's media session (com.belmerix.speechify2.notifications
 * .PlayerService), in the manner of Android's Universal Music Player sample: a MediaBrowserCompat
 * that connects to the service when [connect] is first called, a MediaControllerCompat for the
 * commands, and LiveData of what the session reports (its playback state and metadata, and the
 * service's session events: engine state, position, progress, playing record, messages).
 */
class MediaSessionConnection(context: Context, serviceComponent: ComponentName) {

    val isConnected = MutableLiveData(false)

    /** The session is playing (or buffering to play). */
    val isPlaying = MutableLiveData(false)

    val playbackState = MutableLiveData<PlaybackStateCompat>(EMPTY_PLAYBACK_STATE)

    val nowPlayingTitle = MutableLiveData<String?>(null)

    val mutableEngineState = MutableLiveData(EngineState.INITIALIZING)
    val engineState: LiveData<EngineState> = mutableEngineState

    /** The engine is fetching or preparing speech. */
    val isLoading = MutableLiveData(false)

    val playerPosition = MutableLiveData<PlayerPosition>()

    /** The playback offset of the current speech in milliseconds. */
    val progress = MutableLiveData<Long>()

    val playingRecordId = MutableLiveData<String?>(null)

    /** Messages the service shows (a toast there too). */
    val messages = SingleLiveEvent<String>()

    /** The speed the controls should show after the service refused a premium one. */
    val highlightedSpeed = SingleLiveEvent<Int>()

    lateinit var mediaController: MediaControllerCompat

    val transportControls: MediaControllerCompat.TransportControls
        get() = mediaController.transportControls

    private val appContext = context.applicationContext
    private val connectionCallback = ConnectionCallback()
    private val mediaBrowser = MediaBrowserCompat(appContext, serviceComponent, connectionCallback, null)
    private var connecting = false

    /** Connects to the service once; later calls do nothing while connected or connecting. */
    fun connect() {
        if (connecting) return
        connecting = true
        mediaBrowser.connect()
    }

    private inner class ConnectionCallback : MediaBrowserCompat.ConnectionCallback() {
        override fun onConnected() {
            mediaController = MediaControllerCompat(appContext, mediaBrowser.sessionToken).apply {
                registerCallback(ControllerCallback())
            }
            mediaController.playbackState?.let(::onPlaybackState)
            isConnected.value = true
        }

        override fun onConnectionSuspended() {
            isConnected.value = false
            connecting = false
        }

        override fun onConnectionFailed() {
            isConnected.value = false
            connecting = false
        }
    }

    private fun onPlaybackState(state: PlaybackStateCompat) {
        playbackState.value = state
        isPlaying.value = state.state == PlaybackStateCompat.STATE_PLAYING ||
            state.state == PlaybackStateCompat.STATE_BUFFERING
    }

    private inner class ControllerCallback : MediaControllerCompat.Callback() {
        override fun onPlaybackStateChanged(state: PlaybackStateCompat?) {
            onPlaybackState(state ?: EMPTY_PLAYBACK_STATE)
        }

        override fun onMetadataChanged(metadata: MediaMetadataCompat?) {
            nowPlayingTitle.value = metadata?.description?.title?.toString()
        }

        override fun onSessionEvent(event: String?, extras: Bundle?) {
            val extras = extras ?: Bundle()
            when (event) {
                PlayerServiceEvents.ENGINE_STATE -> {
                    val state = extras.getString(PlayerServiceEvents.EXTRA_VALUE)
                        ?.let { runCatching { EngineState.valueOf(it) }.getOrNull() } ?: return
                    mutableEngineState.value = state
                    isLoading.value = state == EngineState.LOADING
                }
                PlayerServiceEvents.POSITION ->
                    playerPosition.value = PlayerPosition(extras.getInt(PlayerServiceEvents.EXTRA_VALUE))
                PlayerServiceEvents.PROGRESS -> progress.value = extras.getLong(PlayerServiceEvents.EXTRA_VALUE)
                PlayerServiceEvents.ITEM -> playingRecordId.value = extras.getString(PlayerServiceEvents.EXTRA_VALUE)
                PlayerServiceEvents.TOAST, PlayerServiceEvents.PREMIUM_MESSAGE ->
                    extras.getString(PlayerServiceEvents.EXTRA_VALUE)?.let { messages.setValue(it) }
                PlayerServiceEvents.HIGHLIGHT -> highlightedSpeed.setValue(extras.getInt(PlayerServiceEvents.EXTRA_VALUE))
            }
        }

        override fun onSessionDestroyed() {
            mediaBrowser.disconnect()
            connectionCallback.onConnectionSuspended()
        }
    }

    companion object {
        val EMPTY_PLAYBACK_STATE: PlaybackStateCompat = PlaybackStateCompat.Builder()
            .setState(PlaybackStateCompat.STATE_NONE, 0, 0f)
            .build()
    }
}
