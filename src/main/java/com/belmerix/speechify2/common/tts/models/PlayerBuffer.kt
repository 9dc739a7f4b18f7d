package com.belmerix.speechify2.common.tts.models

/**
 * One fetched stretch of audio: the section of the document it reads, its speech marks (times in
 * the audio against positions in the joined text), the base64 audio, the map between the joined
 * text and the document, its format and the voice that spoke it.
 */
class PlayerBuffer(
    val section: BufferSection,
    val speechMarks: SpeechMarks,
    val source: String,
    val positionMap: BufferSection.PositionMapProvider,
    val format: String,
    val voice: String,
    val requestedVoice: String,
) {
    /** False when the server (or the on-device fallback) spoke with another voice than asked. */
    val isBufferFromRequestedVoice: Boolean
        get() = voice == requestedVoice

    /** A data: URI of the audio, WAV for on-device speech, else the format the server gave. */
    fun uri(isLocalVoice: Boolean): String {
        val mime = when {
            isLocalVoice || format == "wav" -> "audio/wav"
            format == "ogg" || format == "ogg_vorbis" -> "audio/ogg"
            else -> "audio/mpeg"
        }
        return "data:$mime;base64,${source.replace("\n", "")}"
    }
}
