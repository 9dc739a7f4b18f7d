package com.belmerix.speechify2.screens.payments

import android.media.MediaPlayer
import android.view.View
import com.belmerix.speechify2.R

/*
 * The upsell video's play/pause and completion listeners. The tree holds play/pause as kind 3 of
 * the R8-merged app.auth.ui.ActionClickListener, whose other kinds belong to screens not in the
 * build yet (the font list, the scan pages); VideoControlView imports it under that name
 * meanwhile, so switching back is one import line. Mute and "prepared" are the built
 * app.home.PlayerClickListener kind 1 and app.home.MediaPreparedListener kind 1. The completion
 * listener (`callbacks.CompletionListener`) is not in the tree at all.
 */

/** Play/pause (ActionClickListener kind 3): toggles playback, the ticker and the button's icon. */
class VideoPlayPauseClickListener(
    private val mediaPlayer: MediaPlayer,
    private val videoControlView: VideoControlView,
) : View.OnClickListener {
    override fun onClick(v: View?) {
        if (mediaPlayer.isPlaying) {
            mediaPlayer.pause()
            videoControlView.cancelJobs()
            videoControlView.binding.btnPlayPause.setImageResource(R.drawable.ic_baseline_play_24)
        } else {
            mediaPlayer.start()
            videoControlView.runTimerForVideo(mediaPlayer)
            videoControlView.binding.btnPlayPause.setImageResource(R.drawable.ic_baseline_pause_video_control)
        }
        videoControlView.scheduleMediaControlHiding()
    }
}

/** The clip ended: the ticker stops, the play icon and the controls show. */
class VideoCompletionListener(private val controlView: VideoControlView) : MediaPlayer.OnCompletionListener {
    override fun onCompletion(mp: MediaPlayer?) {
        controlView.cancelJobs()
        controlView.binding.btnPlayPause.setImageResource(R.drawable.ic_baseline_play_24)
        controlView.binding.videoControlContainer.visibility = View.VISIBLE
    }
}
