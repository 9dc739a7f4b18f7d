package app.util

import app.home.comparisonMultiplierToAverage
import kotlin.math.roundToInt

/** The speed picker's slider progress (0..900) as a multiple of the average reader's speed, to one decimal: 112.5 gives 1.0. */
fun roundSpeed(progress: Float): Float = (progress.comparisonMultiplierToAverage() * 10).roundToInt() / 10f
