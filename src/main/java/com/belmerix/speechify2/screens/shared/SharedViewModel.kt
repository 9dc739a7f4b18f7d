/*
 * Holds the app-wide text-to-speech settings: it reads the stored speed and voice, seeds two
 * LiveData streams with them, and on each change logs an analytics event, persists the value and
 * posts a mutation saying whether to play. A separate stream carries requests to show or dismiss
 * the settings sheets. The engine is handed out only after its init listener reports success, and
 * it is shut down when the view model is cleared.
 */
package com.belmerix.speechify2.screens.shared

import android.app.Application
import android.speech.tts.TextToSpeech
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.storage.SettingsStore
import app.billing.GatedLiveData
import com.belmerix.speechify2.common.tts.models.Voice
import app.analytics.AnalyticsManager
import app.di2.AppComponent
import com.belmerix.speechify2.MainApplication
import java.util.Locale
import kotlinx.coroutines.launch

class SharedViewModel(application: Application,
                      val preferences: SettingsStore,
    private val tts: TextToSpeech) : AndroidViewModel(application) {

    /**
     * What the default view-model factory calls: the settings store and the engine are the app's;
     * the engine is ready once its init listener reports success.
     */
    constructor(application: Application) : this(application, component(application))

    private constructor(application: Application, component: AppComponent) : this(
        application, component.preferences.get(), component.textToSpeech.get(),
    ) {
        // This body runs after the property initializers and init block, so ttsReady is already
        // false when collection starts; each result overwrites it, so a non-SUCCESS value after a
        // success sets it back to false.
        viewModelScope.launch {
            component.ttsInitListener.get().initResult.collect { ttsReady = it == TextToSpeech.SUCCESS }
        }
    }

    var ttsReady = false

    val settingsActions: LiveData<SettingsAction>
        get() = _settingsActions
    /**
     * Backs both settingsActions and events, so a value set through events reaches every
     * settingsActions observer.
     */
    private val _settingsActions = MutableLiveData<SettingsAction>()

    /** The sheets post their own dismissal here. */
    val events: MutableLiveData<SettingsAction>
        get() = _settingsActions

    val speed: Int get() = preferences.selectedSpeed

    private val speedMutations = GatedLiveData<SpeedMutation>()

    val speedChanges: LiveData<SpeedMutation>
        get() = speedMutations

    private val voiceMutations = GatedLiveData<VoiceMutation>()

    val voiceChanges: LiveData<VoiceMutation>
        get() = voiceMutations

    /**
     * Property initializers and init blocks run in text order, so this block must stay below
     * speedMutations and voiceMutations or the casts would see null. Seeding with shouldPlay false
     * gives observers the stored settings without starting playback.
     */
    init {
        // The stored voice name must resolve to a Voice, since the !! throws otherwise.
        val selectedVoice = Voice.getVoice(tts, preferences.selectedVoice)!!
        (voiceChanges as MutableLiveData<VoiceMutation>).postValue(VoiceMutation(selectedVoice, false))
        (speedChanges as MutableLiveData<SpeedMutation>).postValue(SpeedMutation(preferences.selectedSpeed, false))

        tts.language = Locale.US

    }

    /**
     * Returns null until the init listener has reported SUCCESS; callers must handle that.
     */
    fun getTtsIfReady(): TextToSpeech? = if (ttsReady) tts else null

    /**
     * postValue may be called from any thread and is delivered later on the main thread; if two
     * values are posted before delivery, observers see only the last.
     */
    fun setSpeed(speed: Int, shouldPlay: Boolean) {

        val analyticsMap = mapOf("selectedSpeed" to speed)
        AnalyticsManager.logEvent("android_speed_changed", analyticsMap)

        preferences.selectedSpeed = speed
        speedMutations.postValue(SpeedMutation(speed, shouldPlay))
    }

    fun setVoice(voice: Voice, shouldPlay: Boolean) {

        val analyticsMap = mapOf("selectedVoice" to voice.name)
        AnalyticsManager.logEvent("android_voice_changed", analyticsMap)

        preferences.selectedVoice = voice.name
        voiceMutations.postValue(VoiceMutation(voice, shouldPlay))
    }

    /** The stored speed, in words a minute. */
    val selectedSpeed: Int get() = preferences.selectedSpeed

    /** The speed button's cycle: the next of [SPEED_CYCLE] after the stored speed (back to the first after the last). */
    fun cycleSpeed() {
        // With a stored 300, the first larger entry is 400; with 600 no entry is larger, so it
        // wraps to 200.
        val next = SPEED_CYCLE.firstOrNull { it > preferences.selectedSpeed } ?: SPEED_CYCLE.first()
        setSpeed(next, true)
    }

    fun showSpeedSettings() {
        // Setting value directly must happen on the main thread, unlike the postValue calls for
        // speed and voice.
        _settingsActions.value = SettingsAction.SHOW_SPEED_SETTINGS
    }

    fun showVoiceSettings() {
        _settingsActions.value = SettingsAction.SHOW_VOICE_SETTINGS
    }

    override fun onCleared() {
        super.onCleared()
        // Releases the engine; the same instance is unusable afterwards.
        tts.shutdown()
    }

    /**
     * This class itself sets only the two SHOW_ values for speed and voice; the others arrive
     * through events.
     */
    enum class SettingsAction {
        SHOW_SPEED_SETTINGS,
        SHOW_VOICE_SETTINGS,
        DISMISS_SPEED_SETTINGS,
        DISMISS_VOICE_SETTINGS,
        REQUEST_PAUSE,
        SHOW_WIFI_SETTINGS
    }

    companion object {
        /** 1x, 1.5x, 2x, 3x of the average reader's 200 words a minute. */
        val SPEED_CYCLE = listOf(200, 300, 400, 600)
    }

    data class SpeedMutation(val speed: Int, val shouldPlay: Boolean)
    data class VoiceMutation(val voice: Voice, val shouldPlay: Boolean)
}

/**
 * Throws ClassCastException if the application is not a MainApplication.
 */
private fun component(application: Application) = (application as MainApplication).generatedComponent() as AppComponent

