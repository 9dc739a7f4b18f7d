/*
 * Holds shared playback-buffer state as four observable state flows that all start as null,
 * meaning nothing is known yet. Writers set values, and collectors of each flow receive the latest
 * one. The only message type, BufferFetchFailed, carries the record, section, voice and error of a
 * failed fetch. It defines value equality, so a StateFlow, which skips a value equal to its
 * current one, does not re-emit an identical failure.
 */
package app.billing

import com.belmerix.speechify2.common.tts.models.BufferSection
import com.belmerix.speechify2.common.tts.models.Voice
import com.belmerix.speechify2.models.Record
import kotlinx.coroutines.flow.MutableStateFlow

class BufferStateHolder {
    sealed class BufferState {
        class BufferFetchFailed(
            val record: Record,
            val bufferSection: BufferSection,
            val voice: Voice,
            val throwable: Throwable?,
        ) : BufferState() {
            override fun equals(other: Any?): Boolean {
                if (this === other) return true
                if (other !is BufferFetchFailed) return false

                if (record != other.record) return false
                if (bufferSection != other.bufferSection) return false
                if (voice != other.voice) return false
                if (throwable != other.throwable) return false

                return true
            }

            /**
             * A null throwable hashes as 0, which matches equals treating two null throwables as
             * equal.
             */
            override fun hashCode(): Int {
                var result = record.hashCode()
                result = 31 * result + bufferSection.hashCode()
                result = 31 * result + voice.hashCode()
                result = 31 * result + (throwable?.hashCode() ?: 0)
                return result
            }

            override fun toString(): String {
                return "BufferFetchFailedMessage(record=$record, bufferSection=$bufferSection, voice=$voice, throwable=$throwable)"
            }
        }
    }

    val positionFlow = MutableStateFlow<Int?>(null)
    val totalFlow = MutableStateFlow<Int?>(null)
    val messageFlow = MutableStateFlow<BufferState?>(null)
    val durationFlow = MutableStateFlow<Long?>(null)
}
