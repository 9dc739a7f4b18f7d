package app.callbacks

import android.media.AudioFormat
import android.os.Bundle
import android.speech.tts.TextToSpeech
import android.speech.tts.UtteranceProgressListener
import java.io.File
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/** What an on-device synthesis into a file gave: its size, its rate and where each word starts. */
class SynthesisResult(
    val text: String,
    val audioSize: Long,
    val bytesPerSecond: Long,
    val wordTimings: List<WordTiming>,
    /** Bytes per audio frame (sample size times channels). */
    val bytesPerFrame: Int = 2,
) {
    /** A word starts at [startIndex] of the text and at [byteOffset] of the audio. */
    class WordTiming(val startIndex: Int, val byteOffset: Long)
}

/** A synthesis in audio frames: [sampleCount] frames at [sampleRate] a second; each word starts at a frame. */
class FrameSynthesis(val sampleCount: Long, val sampleRate: Long, val words: List<Word>) {
    /** A word starts at [charIndex] of the text and at frame [sampleOffset] of the audio. */
    class Word(val charIndex: Int, val sampleOffset: Long)
}

/**
 * Runs TextToSpeech.synthesizeToFile and waits for the utterance to finish. Word starts come from
 * the engine's range callbacks; an engine that sends none gets its words spread evenly over the
 * audio.
 */
object TtsFileSynthesizer {
    private const val DEFAULT_SAMPLE_RATE = 24000

    suspend fun synthesizeToFile(
        tts: TextToSpeech,
        text: String,
        params: Bundle,
        outFile: File,
        utteranceId: String,
    ): SynthesisResult = suspendCancellableCoroutine { continuation ->
        var sampleRate = DEFAULT_SAMPLE_RATE
        var bytesPerFrame = 2
        val ranges = mutableListOf<SynthesisResult.WordTiming>()

        tts.setOnUtteranceProgressListener(object : UtteranceProgressListener() {
            override fun onStart(id: String?) {}

            override fun onBeginSynthesis(id: String?, sampleRateInHz: Int, audioFormat: Int, channelCount: Int) {
                sampleRate = sampleRateInHz
                val bytes = when (audioFormat) {
                    AudioFormat.ENCODING_PCM_8BIT -> 1
                    AudioFormat.ENCODING_PCM_FLOAT -> 4
                    else -> 2
                }
                bytesPerFrame = bytes * maxOf(1, channelCount)
            }

            override fun onRangeStart(id: String?, start: Int, end: Int, frame: Int) {
                synchronized(ranges) { ranges += SynthesisResult.WordTiming(start, frame.toLong() * bytesPerFrame) }
            }

            override fun onDone(id: String?) {
                if (id != utteranceId || !continuation.isActive) return
                val bytesPerSecond = sampleRate.toLong() * bytesPerFrame
                val size = if (outFile.exists()) outFile.length() else 0L
                val timings = synchronized(ranges) { ranges.toList() }.ifEmpty { evenWords(text, size) }
                continuation.resume(SynthesisResult(text, size, bytesPerSecond, timings, bytesPerFrame))
            }

            @Deprecated("Deprecated in Java")
            override fun onError(id: String?) {
                onError(id, TextToSpeech.ERROR)
            }

            override fun onError(id: String?, errorCode: Int) {
                if (id != utteranceId || !continuation.isActive) return
                continuation.resumeWithException(IllegalStateException("Synthesis failed: $errorCode"))
            }
        })

        val result = tts.synthesizeToFile(text, params, outFile, utteranceId)
        if (result != TextToSpeech.SUCCESS && continuation.isActive) {
            continuation.resumeWithException(IllegalStateException("Synthesis not started: $result"))
        }
    }

    /**
     * The same synthesis counted in audio frames, the shape the trial first-action sheet reads:
     * how many frames, at what rate, and the frame each word starts at.
     */
    suspend fun startSynthesis(
        tts: TextToSpeech,
        text: String,
        params: Bundle,
        outFile: File,
        utteranceId: String,
    ): FrameSynthesis {
        val result = synthesizeToFile(tts, text, params, outFile, utteranceId)
        val frame = maxOf(1, result.bytesPerFrame)
        return FrameSynthesis(
            sampleCount = result.audioSize / frame,
            sampleRate = maxOf(1L, result.bytesPerSecond / frame),
            words = result.wordTimings.map { FrameSynthesis.Word(it.startIndex, it.byteOffset / frame) },
        )
    }

    /** Words placed evenly over the audio's bytes, in the order they stand in the text. */
    private fun evenWords(text: String, size: Long): List<SynthesisResult.WordTiming> {
        val words = Regex("\\S+").findAll(text).map { it.range.first }.toList()
        if (words.isEmpty()) return listOf(SynthesisResult.WordTiming(0, 0))
        val step = size / words.size
        return words.mapIndexed { i, start -> SynthesisResult.WordTiming(start, (i * step) / 2 * 2) }
    }
}
