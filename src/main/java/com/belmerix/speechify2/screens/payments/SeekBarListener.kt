/*
 * Turns user drags on the 0–100 seek bar into player seeks, and flags each drag to
 * VideoControlView so its polling and auto-hide hold off until the drag ends.
 */
package com.belmerix.speechify2.screens.payments

import android.media.MediaPlayer
import android.widget.SeekBar

class SeekBarListener(
    private val player: MediaPlayer,
    private val view: VideoControlView
) : SeekBar.OnSeekBarChangeListener {

    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        if (fromUser) {
            // Progress is a percentage, so 40 on a 90000 ms clip seeks to 36000 ms.
            player.seekTo(player.duration * progress / 100)
            view.scheduleMediaControlHiding()
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {
        view.isSeeking = true
    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        view.isSeeking = false
        view.scheduleMediaControlHiding()
    }

}
