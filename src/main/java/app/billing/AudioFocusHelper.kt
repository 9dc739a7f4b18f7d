/*
 * Requests and abandons media audio focus, using the AudioFocusRequest API on Android O and later
 * and the older stream-based calls below it. requestFocus wraps this helper in an
 * AudioFocusListener and keeps it, together with the request it builds on O and later, so
 * abandonFocus can release that same registration. Calling abandonFocus before any requestFocus
 * does nothing. lostAudioFocusState is the writable state, and lostAudioFocus is its de-duplicated
 * view.
 */
package app.billing

import android.content.Context
import android.media.AudioAttributes
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import androidx.annotation.RequiresApi
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.distinctUntilChanged

class AudioFocusHelper(context: Context) {

    private val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager

    /**
     * Starts as null, a third value distinct from true and false.
     */
    val lostAudioFocusState = MutableLiveData<Boolean?>(null)
    /**
     * Observers of lostAudioFocus are told only about changes, so setting the same value twice is
     * delivered once.
     */
    val lostAudioFocus: LiveData<Boolean?> = lostAudioFocusState.distinctUntilChanged()

    var focusChangeListener: AudioManager.OnAudioFocusChangeListener? = null

    @RequiresApi(Build.VERSION_CODES.O)
    var focusRequest: AudioFocusRequest? = null

    /**
     * Each call builds a new listener and request and overwrites the stored ones, so only the
     * latest registration can be abandoned.
     */
    fun requestFocus() {
        val focusChangeListener = AudioFocusListener(this)
        this.focusChangeListener = focusChangeListener
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            focusRequest = AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN).run {
                setAudioAttributes(
                    AudioAttributes.Builder().run {
                        setUsage(AudioAttributes.USAGE_MEDIA)
                        setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                        build()
                    })
                // With delayed gain, the system may grant focus later instead of refusing it, and
                // the grant then arrives through the listener on the main looper.
                setAcceptsDelayedFocusGain(true)
                setOnAudioFocusChangeListener(
                    focusChangeListener, Handler(Looper.getMainLooper()))
                build()
            }
            focusRequest?.let { audioManager.requestAudioFocus(it) }
        } else {
            audioManager.requestAudioFocus(focusChangeListener,
                AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN)
        }
    }

    fun abandonFocus() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            focusRequest?.let { audioManager.abandonAudioFocusRequest(it) }
        } else {
            focusChangeListener?.let {
                audioManager.abandonAudioFocus(it)
            }
        }
    }
}
