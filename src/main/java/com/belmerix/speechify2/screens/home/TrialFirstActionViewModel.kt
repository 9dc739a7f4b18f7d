/*
 * Speaks `text` once and keeps a character highlight in step with playback. loadAndPlay first
 * posts SSML to serverUrl. If that throws, it waits for the local TextToSpeech engine and
 * synthesizes to a temp file, building word-level SpeechMarks from the synthesizer's word offsets.
 * Both paths end in applyResponse, which publishes the response, stores lastSpeechMarks and hands
 * the base64 audio to the player. A collector started in init turns each player position into a
 * character range using lastSpeechMarks and posts it to highlightRange.
 */
package com.belmerix.speechify2.screens.home

import android.media.MediaMetadataRetriever
import android.os.Bundle
import android.speech.tts.TextToSpeech
import android.text.Html
import android.util.Base64

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.distinctUntilChanged
import androidx.lifecycle.viewModelScope

import app.billing.Resource
import app.billing.SingleLiveEvent
import app.callbacks.TtsFileSynthesizer
import app.speech.SpeechPlayer
import app.speech.TtsInitListener

import com.belmerix.speechify2.common.tts.models.AudioServerResponse
import com.belmerix.speechify2.common.tts.models.PlayerPosition
import com.belmerix.speechify2.common.tts.models.SpeechMarks
import com.belmerix.speechify2.common.tts.models.SpeechMarksChunk
import com.belmerix.speechify2.common.tts.models.Voice
import com.belmerix.speechify2.models.Record

import com.github.kittinunf.fuel.core.deserializers.StringDeserializer
import com.github.kittinunf.fuel.coroutines.awaitResponseResult
import com.github.kittinunf.fuel.httpPost
import com.google.gson.Gson

import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.mapLatest
import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers

import org.json.JSONObject

import java.io.File

class TrialFirstActionViewModel(
    val player: SpeechPlayer,
    val tts: TextToSpeech,
    val initStatus: TtsInitListener
) : ViewModel() {

    /**
     * Set only by applyResponse and read for every player position, so highlighting follows
     * whichever marks were applied last.
     */
    var lastSpeechMarks: SpeechMarks? = null


    /**
     * The first pair is the current chunk's start and end character index. The second pair is
     * always 0 to text.length.
     */
    val highlightRangeState = MutableLiveData<Pair<Pair<Int, Int>, Pair<Int, Int>>>()
    val highlightRange : LiveData<Pair<Pair<Int, Int>, Pair<Int, Int>>> = highlightRangeState.distinctUntilChanged()

    /**
     * Starts as Loading and becomes Success in applyResponse. It becomes Failure only when local
     * synthesis throws, since a remote error falls back to the local engine instead.
     */
    val audioResponseState = MutableLiveData<Resource<AudioServerResponse>>(Resource.Loading())
    val audioResponse : LiveData<Resource<AudioServerResponse>> = audioResponseState


    val recordTypeState = SingleLiveEvent<Record.Type>()
    val recordType: LiveData<Record.Type> = recordTypeState


    /**
     * The text that is spoken and the one that character ranges index into, so it must be set
     * before loadAndPlay.
     */
    var text: String = ""

    /** Where the TTS server takes requests: the `tts_server_url` setting (the view model's factory sets it). */
    var serverUrl: String = ""

    init {
        viewModelScope.launch {
            // Ranges whose first pair is (0 to 0) are dropped, so the last highlight stays put
            // while the position is outside every chunk or no marks exist yet.
            player
                .positionFlow
                .map { lastSpeechMarks to it }
                .mapLatest { (marks, position) -> highlightRangeFor(marks, position) }
                .collectLatest { range ->
                    if(range.first != (0 to 0)) {
                        highlightRangeState.postValue(range)
                    }
                }
        }
    }



    /**
     * Both time bounds are inclusive, and find returns the first match. With chunks 0–400 ms over
     * chars 0–5 and 400–900 ms over chars 6–11, position 500 gives (6 to 11) to (0 to
     * text.length), and position 400 matches the first chunk.
     */
    private fun highlightRangeFor(marks: SpeechMarks?, position: Long): Pair<Pair<Int, Int>, Pair<Int, Int>>
    {
        if(marks == null){
            return (0 to 0) to (0 to 0)
        }
        val chunk =
            marks.chunks.find { position in it.startTime..it.endTime }
                ?: return (0 to 0) to (0 to 0)
        return (chunk.start.charIndex to chunk.end.charIndex) to (0 to text.length)
    }


    suspend fun loadAndPlay() {
        try {
            val paragraphs = listOf(text)
            val remoteResponse = getBufferFromRemote(paragraphs, Voice.Joey)
            applyResponse(remoteResponse)
            return
        } catch (ex: Exception) {
            ex.printStackTrace()
            // makes sure that the tts engine is initialized before moving to the local engine
            initStatus.initResult.filter { it != -2 }.first()
        }

        playAudioFromLocalVoice()
    }

    suspend fun getBufferFromRemote(paragraphs: List<String>, voice: Voice): AudioServerResponse {
        // Html.fromHtml reduces each paragraph to plain text before it is wrapped in its own p
        // element inside a single speak element.
        val plainParagraphs = paragraphs.map { Html.fromHtml(it).toString() }
        val ssml = "<speak>" + plainParagraphs.joinToString(separator = "") { "<p>$it</p>" } + "</speak>"
        val body = JSONObject(
            mapOf(
                "ssml" to ssml,
                "audioFormat" to "mp3",
                "voiceParams" to mapOf(
                    "name" to voice.serverName,
                    "engine" to voice.engine,
                    "languageCode" to voice.languageCode
                )
            )
        )
        val (_, _, result) = serverUrl
            .httpPost()
            .body(body.toString())
            .header(
                "Content-Type" to "application/json; charset=UTF-8",
                "Accept-Base64" to true
            )
            .awaitResponseResult(StringDeserializer(Charsets.UTF_8))
        val (json, error) = result
        // When the response has no body, the request's error is thrown, and loadAndPlay catches it
        // to switch to the local engine.
        if (json == null) {
            throw error!!
        }
        return Gson().fromJson(json, AudioServerResponse::class.java)
    }

    private fun applyResponse(response: AudioServerResponse) {
        audioResponseState.postValue(Resource.Success(response))
        // The server's speechMarks are reformatted when present; otherwise synthesizedSpeechMarks
        // is used as is.
        lastSpeechMarks = response.speechMarks?.format() ?: response.synthesizedSpeechMarks
        // the player lives on the main thread (the sheet loads on an IO thread)
        viewModelScope.launch(Dispatchers.Main) { player.playBase64(response.audioStream ?: "", 220) }
    }

    private suspend fun playAudioFromLocalVoice(){

        // If the default Voice is not a LocalVoice, the engine's own default voice is used.
        val voice = Voice.getDefaultVoice(tts) as? Voice.LocalVoice

        tts.voice = voice?.voice ?: tts.defaultVoice

        var tempFile: File? = null
        try {
            val outputFile = File.createTempFile("local_engine", ".mp3").also { tempFile = it }

            val localResponse = TtsFileSynthesizer.startSynthesis(tts, text, Bundle.EMPTY, outputFile, text)
            // Prefers the duration read from the file's metadata. If the file is missing or empty,
            // the retriever throws, or no number comes back, it falls back to sampleCount × 1000 /
            // sampleRate, e.g. 48000 samples at 24000 Hz gives 2000 ms.
            val totalDuration = outputFile.takeIf { it.exists() && it.length() != 0L }?.let { file ->
                try {
                    MediaMetadataRetriever().run {
                        try {
                            setDataSource(file.absolutePath)
                            extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLongOrNull()
                        } finally {
                            release()
                        }
                    }
                } catch (ex: Exception) {
                    null
                }
            } ?: (localResponse.sampleCount * 1000L / localResponse.sampleRate)
            // Words are sorted by character index so each chunk can end where the next word
            // starts. For "Hi there" with words at chars 0 and 3 and sample offsets 0 and 12000 at
            // 24000 Hz, the chunks are "Hi " over 0–500 ms and "there" from 500 ms to
            // totalDuration.
            val sortedWords = localResponse.words.sortedWith(
                compareBy { it.charIndex }
            )
            val chunks = mutableListOf<SpeechMarksChunk>()
            for ((index, word) in sortedWords.withIndex()) {
                val isLast = index == sortedWords.lastIndex
                val chunk = SpeechMarksChunk(
                    index,
                    PlayerPosition(word.charIndex),
                    PlayerPosition(if (isLast) text.length else sortedWords[index + 1].charIndex),
                    word.sampleOffset * 1000L / localResponse.sampleRate,
                    if (isLast) totalDuration else sortedWords[index + 1].sampleOffset * 1000L / localResponse.sampleRate,
                    text.substring(word.charIndex, if (isLast) text.length else sortedWords[index + 1].charIndex)
                )
                chunks.add(chunk)
            }
            //File to base64
            val audio =
                Base64.encodeToString(outputFile.readBytes(), Base64.DEFAULT)
            val response = AudioServerResponse(
                "wav",
                audio,
                null,
                SpeechMarks(chunks)
            )
            // The audio is already held in memory as base64, so the file can be removed before
            // playback starts.
            outputFile.delete()
            applyResponse(response)
        } catch (e: Exception) {
            e.printStackTrace()
            // tempFile is kept outside the try so the file is also removed when a failure happens
            // after it was created.
            tempFile?.delete()
            audioResponseState.postValue(Resource.Failure(e.message ?: e.toString()))
        }
    }

    override fun onCleared() {
        super.onCleared()
        // Playback is stopped so audio does not outlive the screen's view model.
        player.stop()
    }
}
