package app.home

import kotlin.math.roundToInt

// The speed picker's scale: slider progress 0..900 stands for 100..900 words a minute (the stored
// speed; 200 is the average reader, played at 1.0x).

/** Words a minute for a slider progress. */
fun Float.wpm(): Int = (100 + this * 8f / 9f).roundToInt()

fun Int.wpm(): Int = toFloat().wpm()

/** How many times the average reader's speed (200 wpm) a slider progress is. */
fun Float.comparisonMultiplierToAverage(): Float = wpm() / 200f

fun Int.comparisonMultiplierToAverage(): Float = toFloat().comparisonMultiplierToAverage()
