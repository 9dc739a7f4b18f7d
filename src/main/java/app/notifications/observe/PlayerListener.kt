/*
 * Relays text-to-speech engine callbacks into the player model's state flows. The section,
 * position, engine state and time offset callbacks each overwrite the matching flow value. Engine
 * state also maps PLAYING and ENDED onto the playback status, and ENDED first logs a
 * document_completed analytics event. A failed section becomes a buffer-failure message on the
 * notification helper. The voice-change message is posted only while model.sessionEnded is false,
 * and posting it sets that flag.
 */
package app.notifications.observe

import com.amplitude.api.Amplitude
import app.billing.BufferStateHolder.BufferState.BufferFetchFailed
import app.speech.AbstractTTSEngine
import com.belmerix.speechify2.R
import com.belmerix.speechify2.common.tts.models.BufferSection
import com.belmerix.speechify2.common.tts.models.EngineState
import com.belmerix.speechify2.common.tts.models.PlaybackStatus
import com.belmerix.speechify2.common.tts.models.PlayerPosition
import com.belmerix.speechify2.common.tts.models.Voice
import com.belmerix.speechify2.models.Record
import app.di2.AnalyticsEventLogger
import app.di2.DebugLog

internal class PlayerListener(
    private val model: PlayerServiceModel,
) : AbstractTTSEngine.TTSEngineListener {
    override fun onSectionStarted(section: BufferSection) {
        model.bufferFlow.value = section
    }

    override fun onPositionChanged(position: PlayerPosition) {
        model.positionFlow.value = position
    }

    override fun onStateChanged(state: EngineState) {
        model.engineStateFlow.value = state

        when (state) {
            EngineState.PLAYING -> {
                model.statusFlow.value = PlaybackStatus.PLAYING
            }
            EngineState.ENDED -> {
                // Track the completed document and log it
                val properties = emptyMap<String, Any>()
                // The event is sent under the name android_document_completed with an empty
                // property map, and the built result is passed on to the debug log.
                DebugLog.appendAndLog(
                    AnalyticsEventLogger.logEventAndBuild(
                        properties,
                        Amplitude.getInstance(),
                        "android_" + "document_completed",
                        "track: eventName: ",
                        "document_completed",
                    ),
                    ", properties : ",
                    properties,
                    ' ',
                    "AnalyticsManagerLogging",
                )
                model.statusFlow.value = PlaybackStatus.ENDED
            }
            else -> {
            }
        }
    }

    override fun onSectionFailed(
        record: Record?,
        section: BufferSection,
        selectedVoice: Voice,
        e: Throwable?,
    ) {
        // A failure with no record is dropped, because the buffer-failure message needs one.
        record ?: return
        model.notificationHelper.messageFlow.value =
            BufferFetchFailed(record, section, selectedVoice, e)
    }

    override fun onTimeUpdate(offset: Long) {
        model.offsetFlow.value = offset
    }

    override fun onMessage(newVoice: String) {
        // After the first voice-change message sets sessionEnded, every later call returns here
        // without posting.
        if (model.sessionEnded) return

        // The message fills a string resource with the new voice name and the active session's
        // voice display name, which is null when no session is active.
        model.messageFlow.value = model.context.getString(
            R.string.msg_voice_changed_to_non_hd_voice,
            newVoice,
            model.activeSession?.voice?.displayName,
        )
        model.sessionEnded = true
    }
}
