package com.belmerix.speechify2.screens.shared

import android.app.Application
import android.speech.tts.TextToSpeech
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.storage.SettingsStore
import app.billing.GatedLiveData
import app.camera.AnalyticsLogger
import app.camera.LogUtils
import app.camera.MapUtils
import com.belmerix.speechify2.common.tts.models.Voice
import analytics.AnalyticsManager
import java.util.Locale

class SharedViewModel(application: Application,
                      private val preferences: SettingsStore,
    private val tts: TextToSpeech) : AndroidViewModel(application) {

    var ttsReady = false

    val settingsActions: LiveData<SettingsAction>
        get() = _settingsActions
    private val _settingsActions = MutableLiveData<SettingsAction>()

    val speed: Int get() = preferences.getSelectedSpeed()

    private val speedMutations = GatedLiveData<SpeedMutation>()

    val speedChanges: LiveData<SpeedMutation>
        get() = speedMutations

    private val voiceMutations = GatedLiveData<VoiceMutation>()

    val voiceChanges: LiveData<VoiceMutation>
        get() = voiceMutations

    /**
     * Seeds both streams from stored settings with shouldPlay false, so the first observers get
     * the current selection without starting playback.
     */
    init {
        val selectedVoice = Voice.getVoice(tts, preferences.getSelectedVoice())
        (voiceChanges as MutableLiveData<VoiceMutation>).postValue(VoiceMutation(selectedVoice, false))
        (speedChanges as MutableLiveData<SpeedMutation>).postValue(SpeedMutation(preferences.getSelectedSpeed(), false))

        tts.language = Locale.US

    }

    /**
     * Returns null until a caller sets ttsReady to true.
     */
    fun getTtsIfReady(): TextToSpeech? = if (ttsReady) tts else null

    fun setSpeed(speed: Int, shouldPlay: Boolean) {

        val analyticsMap = mapOf("selectedSpeed" to speed)
        LogUtils.appendAndLog(AnalyticsLogger.logEventAndAppend(analyticsMap, AnalyticsManager.getInstance(), "android_speed_changed", "track: eventName: ", "speed_changed"), ", properties : ", analyticsMap, ' ', "AnalyticsManagerLogging")

        com.appsflyer.internal.f_2.a(preferences.prefs, "SELECTED_SPEED", speed)
        // postValue allows calls from any thread; observers see the change on the main thread.
        speedMutations.postValue(SpeedMutation(speed, shouldPlay))
    }

    fun setVoice(voice: Voice, shouldPlay: Boolean) {

        val analyticsMap = MapUtils.mapOfPair("selectedVoice", voice.name)
        LogUtils.appendAndLog(AnalyticsLogger.logEventAndAppend(analyticsMap, AnalyticsManager.getInstance(), "android_voice_changed", "track: eventName: ", "voice_changed"), ", properties : ", analyticsMap, ' ', "AnalyticsManagerLogging")

        preferences.setSelectedVoice(voice.name)
        voiceMutations.postValue(VoiceMutation(voice, shouldPlay))
    }

    fun showSpeedSettings() {
        // Assigning value is allowed only on the main thread.
        _settingsActions.value = SettingsAction.SHOW_SPEED_SETTINGS
    }

    fun showVoiceSettings() {
        _settingsActions.value = SettingsAction.SHOW_VOICE_SETTINGS
    }

    override fun onCleared() {
        super.onCleared()
        // This model owns the engine it was given: once cleared, tts must not be used again.
        tts.shutdown()
    }

    enum class SettingsAction {
        SHOW_SPEED_SETTINGS,
        SHOW_VOICE_SETTINGS,
        DISMISS_SPEED_SETTINGS,
        DISMISS_VOICE_SETTINGS,
        REQUEST_PAUSE,
        SHOW_WIFI_SETTINGS
    }

    data class SpeedMutation(val speed: Int, val shouldPlay: Boolean)
    data class VoiceMutation(val voice: Voice, val shouldPlay: Boolean)

}
