/*
 * Maps between character positions and playback times over an ordered list of speech-mark chunks,
 * builds the page text a buffer section covers, and picks the next text range to fetch into the
 * buffer. Time and position lookups find the chunk that contains the value and fall back to the
 * last chunk, then let that chunk interpolate linearly. The sentence-shifting methods find the
 * chunk that contains a position and rebase the position into that chunk's text, so that
 * TextHelpers can find sentence bounds there. Fetch ranges are widened to sentence boundaries
 * through these same shifting methods.
 */
package com.belmerix.speechify2.common.tts.models

import android.os.Parcelable
import android.util.Log
import app.text.TextHelpers
import kotlinx.parcelize.Parcelize

/**
 * When hasHeading is true the first chunk is the heading; the other members read the chunks list
 * on every call.
 */
@Parcelize
data class SpeechMarks(val hasHeading: Boolean,
                       var chunks: List<SpeechMarksChunk>) : Parcelable {
    /**
     * Builds marks with no heading chunk.
     */
    constructor(chunks: List<SpeechMarksChunk>) : this(false, chunks)

    data class PageTextInSection(val heading: String? = null,
                                 val paragraphs: List<String>,
                                 val section: BufferSection) {
        // Heading first, then the paragraphs; a null heading is dropped.
        val all: List<String>
            get() = listOfNotNull(heading, *paragraphs.toTypedArray())

        // Newlines are removed after joining, so line breaks inside a paragraph leave no gap.
        val joined: String
            get() = all.joinToString(". ").replace("\n", "")
    }

    val heading: SpeechMarksChunk?
        get() = if (hasHeading) chunks.firstOrNull() else null

    /**
     * Throws NoSuchElementException when chunks is empty, and so do endPosition and
     * completeSection.
     */
    val startPosition: PlayerPosition
        get() = chunks.first().start

    val endPosition: PlayerPosition
        get() = chunks.last().end

    /**
     * Returns 0 for empty marks instead of throwing.
     */
    val endTime: Long
        get() = chunks.lastOrNull()?.endTime ?: 0

    val completeSection: BufferSection
        get() = BufferSection(startPosition, endPosition)

    /**
     * A position past every chunk falls back to the last chunk, where the chunk's clamping gives
     * its endTime; with no chunks the result is 0.
     */
    fun getTimeAtPosition(position: PlayerPosition): Long {
        val chunk = getChunkAtPosition(position)
        return chunk?.timeOfCharIndex(position.charIndex) ?: 0
    }

    /**
     * Only charIndex is set on the result; with no chunks it is 0.
     */
    fun getPositionOfTime(time: Long): PlayerPosition {
        val chunk = getChunkAtTime(time)
        val charIndex = chunk?.getChunkCharIndexOfTime(time) ?: 0
        return PlayerPosition(charIndex)
    }

    private fun getChunksInSection(section: BufferSection) = chunks.filter { section.overlaps(it.section) }

    /* Builds the page text of a section: the heading chunk (when it is the first chunk) goes first,
    * the text of the remaining chunks in the section becomes the paragraphs. */
    fun pageTextInSection(section: BufferSection): PageTextInSection {
        val chunks = getChunksInSection(section)
        // The heading is split off only when it is chunk 0. In that case the heading chunk is
        // left out of the paragraphs and shown only when it overlaps the section.
        return if (heading?.index == 0) {
            val headingChunkInSection =
                heading!!.takeIf { it in chunks }?.let { getChunkTextInSection(it, section) }
            val paragraphsInSection =
                chunks.filter { it != heading }.map { getChunkTextInSection(it, section) }
            PageTextInSection(headingChunkInSection, paragraphsInSection, section)
        } else {
            val paragraphsInSection =
                chunks.map { getChunkTextInSection(it, section) }
            PageTextInSection(paragraphs = paragraphsInSection, section = section)
        }
    }

    /**
     * Returns nothing when enough text is already buffered ahead of position. Otherwise it returns
     * one section of about maxLength characters, widened to sentence bounds.
     */
    fun getSectionsToFetchFromBuffer(maxLength: Int,
                                     position: PlayerPosition,
                                     bufferSections: List<BufferSection>): List<BufferSection> {
        var maxPosition: PlayerPosition? = null
        if (bufferSections.isNotEmpty()) {
            // Follows a chain from the first listed section: a later section extends maxPosition
            // only if it contains the current end. Example: [0..300] then [250..600] give 600, but
            // [400..600] would be skipped.
            bufferSections.forEach { section ->
                // initial set detection
                if (maxPosition == null || section.contains(maxPosition!!)) {
                    maxPosition = section.end
                }
            }
        }

        // Example: maxLength 500, position 100, maxPosition 700 gives 600 > 500, so nothing is
        // fetched.
        if (maxPosition != null && maxPosition!!.charIndex - position.charIndex > maxLength) {
            return emptyList()
        }

        // The buffer already reaches the last character.
        if (maxPosition == endPosition) {
            return emptyList()
        }

        // Close to the end, the last maxLength characters are fetched, with the start moved back
        // to its sentence start.
        if (endPosition.charIndex - position.charIndex < maxLength) {
            return listOf(
                    BufferSection(shiftToStartOfSentence(endPosition.copy(charIndex = endPosition.charIndex - maxLength)),
                                  endPosition)
                         )
        }

        return if (maxPosition != null) {
            // Continues one character after the buffered end, so the new section does not overlap
            // it.
            val beginning = maxPosition!!.copy(charIndex = maxPosition!!.charIndex + 1)
            listOf(BufferSection(beginning, shiftToEndOfSentence(
                beginning.copy(charIndex = beginning.charIndex + maxLength))))
        } else {
            // Nothing is buffered yet, so the fetch starts at the start of the sentence that holds
            // position.
            listOf(BufferSection(shiftToStartOfSentence(position),
                                 shiftToEndOfSentence(position.copy(charIndex = position.charIndex + maxLength))))
        }
    }

    /**
     * Falls back to the last chunk; it is null only when chunks is empty.
     */
    private fun getChunkAtPosition(position: PlayerPosition): SpeechMarksChunk? {
        return chunks.find { it.containPosition(position) } ?: chunks.lastOrNull()
    }


    private fun getChunkAtTime(time: Long): SpeechMarksChunk? {
        return chunks.find { it.containsTime(time) } ?: chunks.lastOrNull()
    }

    /**
     * Cuts the chunk text down to the part that the section covers, after the section bounds are
     * snapped onto the chunk's own section.
     */
    private fun getChunkTextInSection(chunk: SpeechMarksChunk, section: BufferSection): String {
        var chunkTextInSection = chunk.value // full chunk
        val chunkStartIndex = chunk.start.charIndex
        val chunkSection = chunk.section
        val clonedSectionStart =
            chunkSection.snap(section.start)
        val clonedSectionEnd = chunkSection.snap(section.end)
        val sectionStart =
            clonedSectionStart.charIndex - chunkStartIndex // subset section start index into the chunk
        // The + 1 is there because the section end is inclusive. Example: chunk start 100, snapped
        // bounds 110..119 give substring(10, 20), which is 10 characters.
        val sectionEnd =
            clonedSectionEnd.charIndex - chunkStartIndex + 1
        // If the indexes fall outside the chunk text, the full chunk text is returned and the
        // failure is only logged.
        try {
            chunkTextInSection = chunkTextInSection.substring(sectionStart, sectionEnd)
        } catch (e: StringIndexOutOfBoundsException) {
            Log.d("getChunkInSection", "Crashed because of index out of bounds $chunk $section", e)
        }
        return chunkTextInSection
    }

    /**
     * Returns endPosition when no chunk contains the position.
     */
    fun shiftToEndOfSentence(position: PlayerPosition): PlayerPosition {
        var offset = 0
        var chunkWithPosition: SpeechMarksChunk? = null
        for (chunk in chunks) {
            if (chunk.start.charIndex <= position.charIndex && chunk.end.charIndex >= position.charIndex) {
                chunkWithPosition = chunk
                break
            } else {
                // The offset adds up the text lengths of the chunks before the matching one, and
                // is used to rebase position into that chunk's text.
                offset += chunk.value.length
            }
        }
        chunkWithPosition?.let { chunk ->
            val charPosition = position.charIndex - offset
            val value = chunk.value
            val (_, end) = TextHelpers.findSentenceBounds(value, charPosition)
            // The offset is added back so the result is again a document position.
            return PlayerPosition(end - 1 + offset)
        } ?: return endPosition
    }

    /**
     * The 10-character jump goes past the sentence end, and then moves back to the start of the
     * sentence it lands in.
     */
    fun shiftToStartOfNextSentence(position: PlayerPosition): PlayerPosition {
        val nextSentencePos = shiftToEndOfSentence(position)
        return shiftToStartOfSentence(PlayerPosition(nextSentencePos.charIndex + SENTENCE_BOUNDARY_JUMP))
    }

    /**
     * Without the jump back, a position already at a sentence start would return itself.
     */
    fun shiftToStartOfPreviousSentence(position: PlayerPosition): PlayerPosition {
        val prevSentencePos = shiftToStartOfSentence(position)
        return shiftToStartOfSentence(PlayerPosition(prevSentencePos.charIndex - SENTENCE_BOUNDARY_JUMP))
    }

    /**
     * Returns startPosition when no chunk contains the position, for example after a backward jump
     * before the first chunk.
     */
    private fun shiftToStartOfSentence(position: PlayerPosition): PlayerPosition {
        var offset = 0
        var chunkWithPosition: SpeechMarksChunk? = null
        for (chunk in chunks) {
            if (chunk.start.charIndex <= position.charIndex && chunk.end.charIndex >= position.charIndex) {
                chunkWithPosition = chunk
                break
            } else {
                offset += chunk.value.length
            }
        }
        return chunkWithPosition?.let { chunk ->
            val charPosition = position.charIndex - offset
            val value = chunk.value
            val (start, _) = TextHelpers.findSentenceBounds(value, charPosition)
            PlayerPosition(start + offset)
        } ?: this.startPosition
    }

    companion object {
        private const val SENTENCE_BOUNDARY_JUMP = 10
    }
}
