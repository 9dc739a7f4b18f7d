package com.belmerix.speechify2.common.tts.models

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** A stretch of a text from start to end (both inclusive). */
@Parcelize
data class BufferSection(val start: PlayerPosition, val end: PlayerPosition) : Parcelable {

    operator fun contains(position: PlayerPosition): Boolean = position in start..end

    fun overlaps(other: BufferSection): Boolean = start <= other.end && other.start <= end

    /** The position, moved inside this section when it lies outside. */
    fun snap(position: PlayerPosition): PlayerPosition = position.coerceIn(start, end)

    /** This section from the position on (the position moved inside it first). */
    fun getSubsectionAfter(position: PlayerPosition): BufferSection = BufferSection(snap(position), end)

    /**
     * Joins the texts read from this section (back to back in the document from [start]) with
     * [separator], and maps positions between the joined text and the document.
     */
    fun joinChunksTransform(texts: List<String?>, separator: String): TextWithPositionMap {
        val parts = texts.filterNotNull()
        val segments = mutableListOf<Segment>()
        var source = start.charIndex
        var dest = 0
        parts.forEachIndexed { i, part ->
            segments += Segment(source, dest, part.length)
            source += part.length
            dest += part.length + if (i < parts.size - 1) separator.length else 0
        }
        return TextWithPositionMap(parts.joinToString(separator), SegmentMap(segments, this))
    }

    /** A joined text and the map between its positions and the document's. */
    data class TextWithPositionMap(val text: String, val positionMapProvider: PositionMapProvider)

    /** Maps positions in a response's text to positions in the document it was read from. */
    interface PositionMapProvider {
        /** Document position to the position in the joined text. */
        fun sourceToDest(position: PlayerPosition): PlayerPosition
        /** Position in the joined text to the document position. */
        fun destToSource(position: PlayerPosition): PlayerPosition
    }

    private class Segment(val source: Int, val dest: Int, val length: Int)

    private class SegmentMap(private val segments: List<Segment>, private val section: BufferSection) :
        PositionMapProvider {
        override fun sourceToDest(position: PlayerPosition): PlayerPosition {
            val segment = segments.lastOrNull { it.source <= position.charIndex } ?: segments.firstOrNull()
                ?: return PlayerPosition(0)
            return PlayerPosition(segment.dest + (position.charIndex - segment.source).coerceIn(0, segment.length))
        }

        override fun destToSource(position: PlayerPosition): PlayerPosition {
            val segment = segments.lastOrNull { it.dest <= position.charIndex } ?: segments.firstOrNull()
                ?: return section.start
            // a position in a separator stays at the end of the part before it
            val offset = (position.charIndex - segment.dest).coerceIn(0, maxOf(0, segment.length - 1))
            return section.snap(PlayerPosition(segment.source + offset))
        }
    }
}
