/*
 * Base for speech engines that keeps the playback position, the buffered section, the engine state
 * and a listener, while subclasses supply the voice, the speech marks and how a section is played.
 * setPosition and setVoice store their value and, depending on the state or a force flag, call
 * updateBufferSection, which picks what to play next and hands it to playSection. updateState
 * stores and reports state changes, reporting a stop at the last speech mark as ENDED.
 */
package app.speech

import com.belmerix.speechify2.common.tts.models.BufferSection
import com.belmerix.speechify2.common.tts.models.EngineState
import com.belmerix.speechify2.common.tts.models.PlayerPosition
import com.belmerix.speechify2.common.tts.models.SpeechMarks
import com.belmerix.speechify2.common.tts.models.Voice
import com.belmerix.speechify2.models.Record

abstract class AbstractTTSEngine {
    interface TTSEngineListener {
        fun onStateChanged(state: EngineState)
        fun onPositionChanged(position: PlayerPosition)
        fun onTimeUpdate(time: Long)
        fun onSectionStarted(section: BufferSection)
        fun onSectionFailed(record: Record?, section: BufferSection, voice: Voice, throwable: Throwable?)
        fun onMessage(message: String)
        /** The audio of a section was taken from, or stored in, the audio cache under this id. */
        fun onAudioCacheEntry(id: Long) {}
    }

    var position : PlayerPosition? = null
    var currentSection : BufferSection? = null
    var bufferSection : BufferSection? = null
    var listener : TTSEngineListener? = null
    var state : EngineState = EngineState.INITIALIZING

    abstract val voice: Voice
    abstract fun assignVoice(voice: Voice);
    abstract fun applyVoice(voice: Voice)
    abstract fun playSection(section: BufferSection)

    abstract val speechMarks: SpeechMarks


    fun setPosition(position: PlayerPosition, forceBufferFetch: Boolean = false) {
        this.position = position
        // A new position starts a fetch at once only in PLAYING, LOADING or ENDED; in other states
        // it is just stored unless forceBufferFetch is set.
        if (listOf(EngineState.PLAYING, EngineState.LOADING, EngineState.ENDED).contains(state) || forceBufferFetch) {
            updateBufferSection()
        }
    }

    fun updateBufferSection() {
        val position = position
        if (position == null) {
            //If no position play complete section
            playSection(speechMarks.completeSection)
            return
        }
        val currentSubSection =
            try {
                // Example: with a buffer section from char 100 to 200, position 150 plays the rest
                // of the buffer from 150, while position 200 fails the end check and the
                // subsection comes from the complete section; an exception from getSubsectionAfter
                // falls back the same way.
                if (!(bufferSection?.contains(position) == true && position < bufferSection!!.end)) {
                    throw Exception("Invalid section")
                }
                bufferSection!!.getSubsectionAfter(position)
            } catch (e: Exception) {
                speechMarks.completeSection.getSubsectionAfter(position)
            }
        playSection(currentSubSection)
    }

    fun updateState(newState: EngineState) {
        val endPosition = try {
            speechMarks.endPosition
        } catch (e: Exception) {
            // Speech marks unavailable: notify the listener without storing the state
            listener?.onStateChanged(newState)
            return
        }
        // A stop exactly at speechMarks.endPosition is stored and reported as ENDED; other states
        // pass through unchanged.
        val calculatedState = if ((newState == EngineState.STOPPED) && (endPosition == position)) {
            EngineState.ENDED
        } else {
            newState
        }
        state = calculatedState
        listener?.onStateChanged(calculatedState)
    }

    fun setVoice(voice: Voice, forceBufferFetch: Boolean = false) {
        // Voices are compared by name only.
        if (this.voice.name == voice.name) {
            // Voice value is the same. Nothing to do here.
            return
        }
        assignVoice(voice)
        val currentState = this.state
        val forcePlayback = listOf(EngineState.PLAYING, EngineState.LOADING).contains(currentState)
        applyVoice(voice)
        if (forcePlayback || forceBufferFetch) {
            updateBufferSection()
        }
    }


}
