package app.speech

import com.belmerix.speechify2.common.tts.models.PlayerPosition
import com.belmerix.speechify2.common.tts.models.SpeechMarks
import com.belmerix.speechify2.common.tts.models.SpeechMarksChunk
import kotlin.math.roundToInt

/**
 * Generate speech marks from text
 */
fun createSpeechMarks(text: List<String>, playbackSpeed: Int): SpeechMarks {
    // Without this check, msPerWord would be infinite.
    if (playbackSpeed == 0) throw Exception("Can't generate speech marks with zero playback speed")

    // one chunk per text entry, starting at time 0
    val wordTimings: MutableList<SpeechMarksChunk> = mutableListOf()

    // end time of speech, word wordTimings
    var currentTimeMs: Long = 0
    var sentenceStartIndex = 0

    // parse text, sequentially, at beginning/first time, tts speaks text from 0 index, 0 time
    for ((i, sentence) in text.withIndex()) {
        // milliseconds per word at the given words per minute
        val msPerWord = (1f / playbackSpeed) * 60 * 1000
        // An empty sentence still counts as one word.
        val wordCount = sentence.split("\\s+".toRegex()).size

        // For example, 3 words at 150 wpm take 1200 ms.
        val approxSentenceDurationMs = Math.rint((msPerWord * wordCount).toDouble()).toFloat().roundToInt()

        // endIndex is inclusive. Entries are assumed to be back to back, with no separator
        // characters between them.
        val endIndex = sentenceStartIndex + sentence.length - 1
        val endTimeMs: Long = currentTimeMs + approxSentenceDurationMs

        // update word timing id and timing
        wordTimings.add(
            SpeechMarksChunk(
                index = i,
                start = PlayerPosition(sentenceStartIndex),
                end = PlayerPosition(sentenceStartIndex + sentence.length - 1),
                startTime = currentTimeMs,
                // endTime adds the approx time it takes to speak the whole sentence
                endTime = endTimeMs,
                value = sentence
            )
        )

        sentenceStartIndex = endIndex + 1

        // after one sentence is done, current time moves ahead
        currentTimeMs = endTimeMs
    }

    return SpeechMarks(wordTimings)
}
