/*
 * Models a speech synthesis response that holds an audio stream string and either remote speech
 * marks or locally synthesized speech marks, and converts it to and from an AudioCache row. Remote
 * marks are turned into indexed SpeechMarksChunk lists in one of two ways: one entry per
 * word-level sub-chunk with gaps closed, or one entry per top-level chunk. Cache round trips must
 * pair toCacheable with fromAudioCache and toCacheableForLocalVoice with fromAudioCacheLocalVoice,
 * because the two store speechMarksJSON in different shapes.
 */
package com.belmerix.speechify2.common.tts.models

import app.localdb.AudioCache
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import kotlin.math.roundToLong

data class AudioServerResponse(
    @SerializedName("format")
    val format: String,
    @SerializedName("audioStream")
    val audioStream: String?,
    @SerializedName("speechMarks")
    val speechMarks: RemoteSpeechMarks?,
    val synthesizedSpeechMarks: SpeechMarks = SpeechMarks(emptyList())
) {
    /**
     * The voice used and the voice asked for are kept as separate fields, so they can differ.
     */
    fun withPositionMapProvider(
        positionMapProvider: BufferSection.PositionMapProvider,
        voice: Voice,
        askedVoice: Voice
    ) =
        AudioServerResponseWithPositionMap(
            response = this,
            positionMapProvider = positionMapProvider,
            voice = voice,
            requestedVoice = askedVoice
        )

    /**
     * Throws NullPointerException if audioStream or speechMarks is null. The marks are stored as
     * Gson JSON through RemoteSpeechMarks.toString, which RemoteSpeechMarks.fromJson can parse
     * back.
     */
    fun toCacheable(text: String, voice: Voice) = AudioCache(
        text = text,
        audioStream = audioStream!!,
        voiceName = voice.name,
        speechMarksJSON = speechMarks!!.toString()
    )

    /**
     * Only audioStream must be non-null here. The stored JSON is the SpeechMarks shape, so only
     * fromAudioCacheLocalVoice reads it back correctly.
     */
    fun toCacheableForLocalVoice(text: String, voice: Voice) = AudioCache(
        text = text,
        audioStream = audioStream!!,
        voiceName = voice.name,
        speechMarksJSON = Gson().toJson(synthesizedSpeechMarks)
    )

    data class RemoteSpeechMarks(
        @SerializedName("chunks")
        val chunks: List<Chunk>,
        @SerializedName("heading")
        val heading: Chunk? = null,
    ) {
        companion object {
            fun fromJson(json: String): RemoteSpeechMarks {
                return Gson().fromJson(json, RemoteSpeechMarks::class.java)
            }
        }

        // The heading, if present, goes first, and its sub-chunks come before the body's. Indices
        // run across all chunks: two chunks with 3 and 2 sub-chunks give indices 0 to 4. Times of
        // top-level chunks are ignored here.
        fun format(): SpeechMarks {
            val hasHeading = heading != null
            val chunks = if (heading != null) listOf(heading) + chunks else chunks

            var index = 0
            val list = buildList {
                for (chunk in chunks) {
                    for (subChunk in chunk.chunks) {
                        add(subChunk.toSpeechMarksChunk(index))
                        index++
                    }
                }
            }

            // Close gaps by extending each chunk's end time to the next chunk's start time
            val chunksWithFixedEndings = list.mapIndexed { i, speechMarksChunk ->
                if (i < list.size - 1) {
                    // For example, a chunk ending at 400 followed by one starting at 450 gets its
                    // end moved to 450. Overlapping chunks keep their end, and the last chunk is
                    // never changed.
                    val startTimeNextChunk = list[i + 1].startTime
                    if (speechMarksChunk.endTime < startTimeNextChunk) {
                        speechMarksChunk.copy(endTime = startTimeNextChunk)
                    } else {
                        speechMarksChunk
                    }
                } else {
                    speechMarksChunk
                }
            }

            return SpeechMarks(hasHeading, chunksWithFixedEndings)
        }


        // Produces one entry per top-level chunk, ignores sub-chunks and leaves gaps between
        // chunks as they are.
        fun formatForSentences(): SpeechMarks {
            val hasHeading = heading != null
            val chunks = if (heading != null) listOf(heading) + chunks else chunks

            var index = 0
            val list = buildList {
                for (chunk in chunks) {
                    add(chunk.toSpeechMarksChunk(index))
                    index++
                }
            }

            return SpeechMarks(hasHeading, list)
        }

        override fun toString(): String {
            return Gson().toJson(this)
        }
    }

    data class Chunk(
        @SerializedName("type")
        val type: String,
        @SerializedName("startTime")
        val startTime: Float,
        @SerializedName("endTime")
        val endTime: Float,
        @SerializedName("start")
        var start: Int,
        @SerializedName("end")
        var end: Int,
        @SerializedName("value")
        val value: String,
        @SerializedName("chunks")
        val chunks: List<Chunk>
    ) {
        /**
         * Times are rounded from Float, so 12.5 becomes 13. A NaN time makes roundToLong throw
         * IllegalArgumentException.
         */
        fun toSpeechMarksChunk(index: Int) = SpeechMarksChunk(
            start = PlayerPosition(start),
            end = PlayerPosition(end),
            startTime = startTime.roundToLong(),
            endTime = endTime.roundToLong(),
            index = index,
            value = value
        )
    }

    data class AudioServerResponseWithPositionMap(
        val response: AudioServerResponse,
        val positionMapProvider: BufferSection.PositionMapProvider,
        val voice: Voice,
        val requestedVoice: Voice
    )

    companion object {
        /**
         * synthesizedSpeechMarks keeps its empty default, so callers should use
         * speechMarks.format() for timing.
         */
        fun fromAudioCache(format: String, audioCache: AudioCache): AudioServerResponse {
            val speechMarks = RemoteSpeechMarks.fromJson(audioCache.speechMarksJSON)
            return AudioServerResponse(
                format = format,
                audioStream = audioCache.audioStream,
                speechMarks = speechMarks
            )
        }

        fun fromAudioCacheLocalVoice(format: String, audioCache: AudioCache): AudioServerResponse {
            // speechMarks is null here, so calling toCacheable or format on this result would
            // fail.
            val speechMarks = Gson().fromJson(audioCache.speechMarksJSON, SpeechMarks::class.java)
            return AudioServerResponse(
                format = format,
                audioStream = audioCache.audioStream,
                speechMarks = null,
                synthesizedSpeechMarks = speechMarks
            )
        }
    }
}
