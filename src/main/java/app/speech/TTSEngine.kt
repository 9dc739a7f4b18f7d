/*
 * Extends the remote engine so audio for a buffer section can be made on the device with Android
 * TextToSpeech, either when the current voice is local or when the inherited remote fetch throws.
 * fetchAudioResponse picks the path. fetchBufferLocal joins the section's heading and paragraphs
 * with ". " and looks the joined text up in the audio cache by voice name. Only on a miss does it
 * call synthesizeAudioToFile, which writes a temp audio file, turns the engine's word timings into
 * timed speech-mark chunks, Base64-encodes the audio, caches it and attaches the chunk's position
 * map.
 */
package app.speech

import android.media.MediaMetadataRetriever
import android.os.Bundle
import android.speech.tts.TextToSpeech
import android.util.Base64
import android.util.Log
import app.callbacks.SynthesisResult
import app.callbacks.TtsFileSynthesizer
import com.google.firebase.crashlytics.FirebaseCrashlytics
import app.localdb.AudioCacheStore
import playback.SpeechifyPlayer
import com.belmerix.speechify2.common.tts.models.AudioServerResponse
import com.belmerix.speechify2.common.tts.models.AudioServerResponse.AudioServerResponseWithPositionMap
import com.belmerix.speechify2.common.tts.models.BufferSection
import com.belmerix.speechify2.common.tts.models.BufferSection.TextWithPositionMap
import com.belmerix.speechify2.common.tts.models.PlayerPosition
import com.belmerix.speechify2.common.tts.models.SpeechMarks
import com.belmerix.speechify2.common.tts.models.SpeechMarks.PageTextInSection
import com.belmerix.speechify2.common.tts.models.SpeechMarksChunk
import com.belmerix.speechify2.common.tts.models.Voice
import com.belmerix.speechify2.common.tts.models.Voice.LocalVoice
import com.belmerix.speechify2.models.Record
import java.io.File
import java.util.Date

/**
 * A null tts disables every on-device path, so requests then depend on the inherited remote fetch
 * alone.
 */
class TTSEngine(
    override var speechMarks: SpeechMarks,

    override var speed: Int,

    override var voice: Voice,

    override val audioCacheDao: AudioCacheStore,

    private val tts: TextToSpeech?,

    override val record: Record?,
    speechifyPlayer: SpeechifyPlayer,
    private val firebaseCrashlytics: FirebaseCrashlytics?
) : RemoteTTSEngine (
    speechifyPlayer,
    speechMarks,
    speed,
    voice,
    audioCacheDao,
    record
){
    /**
     * Local voices get a window of ZERO; every other voice keeps the parent's value.
     */
    override val prefetchWindowMs: Int
        get() = when(voice) {
            // no prefetch window for local voices
            is Voice.LocalVoice -> ZERO
            else -> super.prefetchWindowMs
        }

    /**
     * singleVoice must be a LocalVoice: the cast below sits inside the try, so any other voice
     * comes back as a failed Result rather than an uncaught exception.
     */
    private suspend fun synthesizeAudioToFile(
        pageTextInSection: SpeechMarks.PageTextInSection,
        bufferSection: BufferSection,
        speech: TextToSpeech,
        period: String,
        chunkMap: TextWithPositionMap,
        singleVoice : Voice
    ): Result<AudioServerResponseWithPositionMap> {
        // The temp file is created outside the try but deleted on both the success path, after its
        // bytes are read, and the failure path.
        val file = File.createTempFile("local_engine", ".mp3")
        val rawStr = pageTextInSection.all.joinToString(separator = period)
        // Unicode control and format characters (\p{C}) are replaced by spaces of equal length
        // before synthesis, so word offsets index into str as into the joined text; the substring
        // and chunk ends below rely on it.
        val str = rawStr.replace("[\\p{C}]".toRegex()) { " ".repeat(it.value.length) }

        Log.d("TTSEngine", "Fetching audio: $str")
        return try {
            speech.voice = (singleVoice as LocalVoice).voice

            // The utterance id is the section's end character index as text.
            val result = TtsFileSynthesizer.synthesizeToFile(
                tts = speech,
                text = str,
                params = Bundle.EMPTY,
                outFile = file,
                utteranceId = bufferSection.end.charIndex.toString()
            )

            Log.d("TTSEngine", "synthesizeAudioToFile: result came in from parsing: " + result.text + " " + bufferSection.end.charIndex)

            Log.d("TTSEngine", "Audio ready: $str")

            Log.d("TTSEngine", "Audio string length: ${str.length}")
            Log.d("TTSEngine", "Audio file size in byte : ${result.audioSize}")

            // Uses the file's metadata duration in milliseconds when it can; a missing or empty
            // file, a null duration or an extraction error all fall back to result.audioSize
            // divided by 48.
            val duration = when {
                !file.exists() || file.length() == 0L -> result.audioSize / 48
                else -> try {
                    // release() runs in finally, so the retriever is freed even when setDataSource
                    // or extraction throws.
                    MediaMetadataRetriever().run {
                        try {
                            setDataSource(file.absolutePath)
                            extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
                                ?.toLong()
                        } finally {
                            release()
                        }
                    } ?: (result.audioSize / 48)
                } catch (e: Exception) {
                    // Crashlytics is optional; without it the error is only absorbed by the
                    // fallback estimate.
                    firebaseCrashlytics?.recordException(e)
                    result.audioSize / 48
                }
            }

            // sort by start offset ascending
            val wordTimings = result.wordTimings
                .sortedWith(ChunkComparator())

            // store word wordTimings in speech marks
            val speechMarks : MutableList<SpeechMarksChunk> = mutableListOf()

            // Each chunk runs from its word's start to the next word's start, and the last one
            // runs to the end of str, so end is an exclusive index. Example: str "Hi there"
            // (length 8), timings at startIndex 0 and 3 with byteOffsets 0 and 32000,
            // bytesPerSecond 32000, duration 2000 gives "Hi " from 0 to 1000 ms and "there" from
            // 1000 to 2000 ms. An empty timing list yields empty speech marks.
            for ((i, t) in wordTimings.withIndex()) {

                val lastWord = i == wordTimings.size - 1

                // if the current word is not last, the timing end is the startIndex of next word
                // if the current word is the last, the timing end is the end of the complete string
                val chunkEnd = if(lastWord){str.length}else{wordTimings[i+1].startIndex}
                // Times come from the byte offset scaled by bytesPerSecond in Long arithmetic; a
                // zero rate throws and is turned into a failed Result by the outer catch.
                val durationEndMs = if(lastWord){
                    duration
                } else {
                    (wordTimings[i + 1].byteOffset * 1000L) / result.bytesPerSecond
                }

                // A start index past chunkEnd or past the end of str makes substring throw, which
                // also ends as a failed Result.
                val word = str.substring(t.startIndex, chunkEnd)

                speechMarks += SpeechMarksChunk(
                    index = i,
                    start = PlayerPosition(t.startIndex),
                    end = PlayerPosition(chunkEnd),
                    startTime = t.byteOffset * 1000L / result.bytesPerSecond,
                    endTime = durationEndMs,
                    value = word
                )
            }

            val audioSpeechMarksChunk = SpeechMarks(chunks = speechMarks)
            // The whole file is read into memory before deletion.
            val encoded = Base64.encodeToString(file.readBytes(), Base64.DEFAULT)

            val response = AudioServerResponse(
                format = "wav",
                audioStream = encoded,
                speechMarks = null,
                synthesizedSpeechMarks = audioSpeechMarksChunk
            )

            // delete temp file
            file.delete()

            // The cache entry uses the same joined text and the voice actually used, matching the
            // lookup that fetchBufferLocal makes before synthesizing.
            val entry = response.toCacheableForLocalVoice(
                text = pageTextInSection.joined,
                voice = singleVoice
            )
            audioCacheDao.insert(entry)

            // Both the voice that spoke and the engine's requested voice are passed, so the
            // response can carry a fallback voice that differs from the one asked for.
            val respWithProvider: AudioServerResponseWithPositionMap = response.withPositionMapProvider(chunkMap.positionMapProvider, singleVoice, this.voice)

            Result.success(
                respWithProvider
            )

        } catch (e: Exception) {
            Log.e("TTSEngine", "synthesizeAudioToFile: ${e.message}", e)
            file.delete()
            Result.failure(e)
        }
    }

    /**
     * Fetches the audio for a buffer section, locally for local voices or as a fallback when the regular fetch fails
     */
    override suspend fun fetchAudioResponse(bufferSection: BufferSection): Result<AudioServerResponseWithPositionMap> {
        Log.d("TTSEngine", "fetchBuffer: isLocalVoice ${voice is LocalVoice}")
        return when {

            // A local voice with a null tts falls through to the remote branch.
            this@TTSEngine.voice is LocalVoice && tts != null -> {
                Log.d("TTSEngine", "fetchBuffer: fetching from local as requested ${voice.name} ${voice.displayName} ")

                fetchBufferLocal(bufferSection, tts, this@TTSEngine.voice)
            }

            else -> {
                // Only exceptions thrown by the parent trigger the local fallback; a failed Result
                // returned by the parent is passed through unchanged.
                try {
                    super.fetchAudioResponse(bufferSection)
                } catch (e: Exception) {
                    if (tts == null) {
                        Log.d("TTSEngine", "fetchBuffer: engine null")
                        return Result.failure(e)
                    }
                    Log.d("TTSEngine", "fetchBuffer: fetching from local")
                    // The fallback uses the engine's default voice of the same gender as the
                    // requested voice.
                    // With none of that gender (the lookup then answers with a server voice), the
                    // default device voice.
                    val singleVoice = Voice.getDefaultVoice(tts, voice.gender) as? LocalVoice ?: Voice.getDefaultVoice(tts)!!

                    fetchBufferLocal(bufferSection, tts, singleVoice)
                }
            }
        }
    }

    private suspend fun fetchBufferLocal(bufferSection: BufferSection, tts: TextToSpeech, singleVoice: Voice): Result<AudioServerResponseWithPositionMap> {
        // Set before the cache lookup, so cache hits also count as a fetch.
        lastFetchTimeMillis = Date().time

        val pageTextInSection = speechMarks.pageTextInSection(bufferSection)

        // The heading is placed before the paragraphs so it is spoken first.
        val sectionText = listOf(pageTextInSection.heading) + pageTextInSection.paragraphs

        // separator between the joined chunks
        val period = ". "
        // chunk for local tts
        val chunk = bufferSection.joinChunksTransform(sectionText, period)

        // Wrapping the joined text as a single paragraph makes its joined form the cache key used
        // for both lookup and insertion.
        val pageTextSection = PageTextInSection(
            paragraphs = listOf(chunk.text),
            section = bufferSection
        )

        Log.d("TTSEngine", "fetchBufferLocal: finding in local db : voice: ${singleVoice.name} ${singleVoice.displayName} isLocal: ${singleVoice is Voice.LocalVoice}")

        // Any exception here, including the NoSuchElementException thrown for a miss, falls
        // through to synthesis.
        try {
            val cachedAudio = audioCacheDao.findAudio(
                text = pageTextSection.joined,
                voiceName = singleVoice.name
            ) ?: throw NoSuchElementException("No cached audio")
            Log.d("TTSEngine", "fetchBufferLocal: found in local db : voice: ${singleVoice.name} ${singleVoice.displayName} ")
            val localAudio = AudioServerResponse.fromAudioCacheLocalVoice("wav", cachedAudio)
                .withPositionMapProvider(chunk.positionMapProvider, singleVoice, voice)
            return Result.success(
                localAudio
            )
        } catch (e: Exception) {
            // not found in local db
        }

        // synthesize audio to file from tts
        Log.d("TTSEngine", "fetchBufferLocal: not found in local db : voice: ${singleVoice.name} ${singleVoice.displayName} ")
        return synthesizeAudioToFile(
            pageTextInSection = pageTextSection,
            bufferSection = bufferSection,
            speech = tts,
            period = period,
            chunkMap = chunk,
            singleVoice = singleVoice
        )
    }

    /**
     * Orders word timings by startIndex ascending; sortedWith is stable, so equal starts keep the
     * engine's order.
     */
    private class ChunkComparator : java.util.Comparator<SynthesisResult.WordTiming> {
        override fun compare(o1: SynthesisResult.WordTiming, o2: SynthesisResult.WordTiming): Int =
            compareValues(o1.startIndex, o2.startIndex)
    }

    companion object {
        /**
         * Used as the prefetch window for local voices.
         */
        const val ZERO=0
    }
}
