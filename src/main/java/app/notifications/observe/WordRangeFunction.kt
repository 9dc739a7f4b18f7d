/*
 * Finds the bounds of the word under a player position across all speech-mark chunks. It returns 0
 * to 0 when marks are null, no chunk spans the position, or the spanning chunk has zero length.
 */
package app.notifications.observe

import com.belmerix.speechify2.common.tts.models.PlayerPosition
import com.belmerix.speechify2.common.tts.models.SpeechMarks
import app.text.TextHelpers

internal object WordRangeFunction {
    operator fun invoke(
        marks: SpeechMarks?,
        position: PlayerPosition,
    ): Pair<Int, Int> {
        marks ?: return 0 to 0

        val target =
            marks.chunks.indexOfFirst {
                it.start.compareTo(position) <= 0 && position.compareTo(it.end) <= 0
            }

        if (target == -1 || marks.chunks[target].length == 0) return 0 to 0

        val pastSize = marks.chunks.take(target).sumOf { it.value.length }

        val newPosition = position.charIndex - pastSize

        val (start, end) = TextHelpers.findWordBounds(marks.chunks[target].value, newPosition)

        // Local bounds are shifted by the earlier chunks' text length plus one per earlier chunk.
        // For example, target 2 after chunks of lengths 5 and 7, with local word 0..3, gives 14 to
        // 17.
        return start + pastSize + target to end + pastSize + target
    }
}
