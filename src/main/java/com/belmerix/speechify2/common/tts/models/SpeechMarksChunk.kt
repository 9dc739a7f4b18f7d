/*
 * One chunk of speech marks: a text value with an inclusive character range and a time range,
 * which map onto each other linearly. The inputs are clamped, so values outside the chunk map to
 * its edges.
 */
package com.belmerix.speechify2.common.tts.models

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import kotlin.math.max
import kotlin.math.round
import kotlin.math.roundToInt

@Parcelize
data class SpeechMarksChunk(
    val index: Int,
    val start: PlayerPosition,
    val end: PlayerPosition,
    val startTime: Long,
    val endTime: Long,
    val value: String,
) : Parcelable {
    /**
     * The inclusive end is not counted, so a chunk from 100 to 200 has length 100.
     */
    val length: Int
        get() = end.charIndex - start.charIndex

    val section: BufferSection
        get() = BufferSection(start, end)

    val duration: Long
        get() = endTime - startTime

    fun containPosition(position: PlayerPosition): Boolean {
        return start.charIndex <= position.charIndex && position.charIndex <= end.charIndex
    }

    fun containsTime(time: Long): Boolean {
        return time <= endTime && startTime <= time
    }

    /**
     * Example: chars 100..200 and times 1000..3000; charIndex 150 gives 0.5 × 2000, so 2000.
     * Before the start it gives startTime; past the end it gives endTime.
     */
    fun timeOfCharIndex(charIndex: Int): Long {
        val position = max(0, charIndex - start.charIndex)
        if (length == 0) return startTime
        val percentage = minOf(1f, position.toFloat() / length)
        val diff = percentage * duration

        return startTime + round(diff).roundToInt()
    }

    /**
     * Inverse of timeOfCharIndex. With the same chunk, time 2500 gives 0.75 × 100 + 100, so 175.
     */
    fun getChunkCharIndexOfTime(time: Long): Int {
        val position = max(0, time - startTime)
        if (duration == 0L) return start.charIndex
        val percentage = minOf(1f, position.toFloat() / duration)
        val diff = percentage * length

        return round(diff).roundToInt() + start.charIndex
    }
}
