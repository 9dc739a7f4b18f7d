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

    /** Maps positions in a response's text to positions in the document it was read from. */
    interface PositionMapProvider
}
