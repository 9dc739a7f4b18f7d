/*
 * Binds a MediaPlayer's playback progress to a voice-settings item's progress bar, writing the bar
 * only when the rounded percentage changes.
 */
package app.home

import android.media.MediaPlayer
import android.widget.ProgressBar
import app.callbacks.flowInterval
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlin.math.roundToInt

// Polls the player every second and shows its position as a percentage.
private suspend fun watchForProgress(
    mp: MediaPlayer,
    holder: VoiceSettingsBottomSheet.Adapter.ItemViewHolder
) {
    flowInterval(1000)
        .map {
            // Position 30000 ms of 120000 ms gives 25; 0 of 0 gives NaN, whose roundToInt throws,
            // so the catch yields 0.
            try {
                val currentDuration = mp.currentPosition
                val totalDuration = mp.duration
                ((currentDuration.toFloat() / totalDuration) * 100).roundToInt()
            } catch (e: Exception) {
                0
            }
        }.distinctUntilChanged()
        .collect {
            (holder.binding.progressBar as ProgressBar).progress = it
        }
}
