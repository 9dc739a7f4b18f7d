package com.belmerix.speechify2.screens.payments

import android.media.MediaPlayer
import android.view.View
import app.upsell.UpsellBottomSheetFragment
import com.belmerix.speechify2.R
import kotlin.jvm.internal.Ref

/*
 * The upsell video's listeners. The tree holds them as kinds of three R8-merged classes
 * (app.auth.ui.ActionClickListener kind 3, app.home.PlayerClickListener kind 1,
 * app.home.MediaPreparedListener kind 1) whose other kinds belong to screens not in the build yet
 * (the voice picker, the font list, the scan pages); VideoControlView and UpsellBottomSheetFragment
 * import these under those names meanwhile, so switching back is one import line each. The
 * completion listener (`callbacks.CompletionListener`) is not in the tree at all.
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

/** Mute (PlayerClickListener kind 1): toggles between muted and full volume. */
class VideoMuteClickListener(
    private val volume: Ref.FloatRef,
    private val player: MediaPlayer,
    private val controlView: VideoControlView,
) : View.OnClickListener {
    override fun onClick(v: View?) {
        val next = Math.abs(1 - volume.element)
        volume.element = next
        player.setVolume(next, next)
        controlView.binding.btnMute.setImageResource(
            if (next == 0f) R.drawable.ic_baseline_volume_off_24 else R.drawable.ic_baseline_volume_up_24
        )
        controlView.scheduleMediaControlHiding()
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

/** The upsell video is prepared (MediaPreparedListener kind 1): the controls take the player. */
class VideoPreparedListener(private val fragment: UpsellBottomSheetFragment) : MediaPlayer.OnPreparedListener {
    override fun onPrepared(mp: MediaPlayer) {
        // Preparation finishes asynchronously: the sheet's view may be gone by then.
        val binding = fragment._binding ?: return
        binding.videoControlView.setupWithMedialPlayer(mp)
    }
}
