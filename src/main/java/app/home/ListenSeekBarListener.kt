/*
 * Connects the listen sheet's seek bar to playback: while the user drags, it places a time label
 * above the thumb, and on release it logs an analytics event and dispatches the last dragged
 * progress to the player view model.
 */
package app.home

import android.widget.SeekBar
import androidx.core.view.isVisible
import app.di2.AnalyticsEventLogger
import app.di2.DebugLog
import app.notifications.observe.PlayerEvent
import app.analytics.AnalyticsManager
import com.belmerix.speechify2.common.tts.models.PeekPosition
import com.belmerix.speechify2.screens.home.ListenBottomSheet
import kotlin.math.max

class ListenSeekBarListener(private val sheet: ListenBottomSheet) :
    SeekBar.OnSeekBarChangeListener {
    /**
     * Last progress the user dragged to; read in onStopTrackingTouch.
     */
    var progress = 0

    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        if (!fromUser) return // ignore player callback from slider seeking
        this.progress = progress

        // show peek position
        with(sheet) {
            val binding = binding!!
            // With no speech marks loaded, the end time falls back to 0.
            val position = PeekPosition(progress, listenViewModel.speechMarksState().value?.endTime ?: 0L)
            binding.peekPosition.isVisible = position.isVisible

            // update peek position
            binding.peekPosition.text = position.peekTime
            // Thumb's x along the track, in integer math: progress 50, width 1000, thumbOffset 20
            // and max 100 give 50 * 960 / 100 = 480.
            val thumbTrackSx =
                progress * (seekBar.width - 2 * seekBar.thumbOffset) / seekBar.max

            val minimalX =
                seekBar.thumbOffset / 2 + thumbTrackSx - binding.peekPosition.width / 2
            // With a label 100 wide, minimalX is 10 + 480 - 50 = 440 and maximumX is 950; the
            // label is clamped into 0..maximumX so it stays inside the bar.
            val maximumX = seekBar.width - binding.peekPosition.width / 2

            binding.peekPosition.x =
                max(minimalX, 0).coerceAtMost(maximumX).toFloat()
        }
    }

    override fun onStartTrackingTouch(bar: SeekBar?) {
        sheet.isSeeking = true
        sheet.binding!!.peekPosition.isVisible = true
    }

    override fun onStopTrackingTouch(bar: SeekBar?) {
        // logs the analytics event and writes it to the debug log
        val properties = emptyMap<String, Any>()
        DebugLog.appendAndLog(
            AnalyticsEventLogger.logEventAndBuild(
                properties,
                AnalyticsManager.getInstance(),
                "android_" + "document_seeked",
                "track: eventName: ",
                "document_seeked"
            ),
            ", properties : ", properties, ' ', "AnalyticsManagerLogging"
        )

        // 1. send to view model
        // 2. update relevant UI elements
        sheet.playerViewModel.dispatch(PlayerEvent.PlayerPositionPercentage(progress))
        sheet.binding!!.peekPosition.isVisible = false
        sheet.isSeeking = false
    }
}
