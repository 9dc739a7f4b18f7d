/*
 * Draws a video control overlay over a MediaPlayer and keeps it in step with playback.
 * setupWithMedialPlayer wires up the buttons and seek bar, then starts a polling job that
 * refreshes the elapsed/total text and the 0–100 seek bar. scheduleMediaControlHiding hides the
 * controls two seconds later. SeekBarListener sets isSeeking, which both jobs read: while it is
 * true, polling leaves the bar alone and the hide is skipped. Both jobs run in the lifecycle scope
 * of the owner found through the context, and both are cancelled when the view leaves the window.
 */
package com.belmerix.speechify2.screens.payments

import android.content.Context
import android.content.ContextWrapper
import android.media.MediaPlayer
import android.text.format.DateUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.belmerix.speechify2.screens.payments.VideoPlayPauseClickListener as ActionClickListener
import app.billing.AppCoroutines
import app.callbacks.interval as flowInterval
import app.home.PlayerClickListener
import com.belmerix.speechify2.screens.payments.VideoCompletionListener as CompletionListener
import com.belmerix.speechify2.R
import com.belmerix.speechify2.databinding.VideoControlBinding
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

class VideoControlView(context: Context, attrs: AttributeSet?) :
    FrameLayout(context, attrs) {

    lateinit var binding: VideoControlBinding

    /**
     * Inflates without attaching, then adds the root by hand and builds the binding from children
     * it looks up, so a missing ID fails here with its resource name.
     */
    init {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.layout_video_control_view, this, false)
        addView(view)
        view.apply {
            val btnMute: ImageView = requireChild(R.id.btnMute)
            val btnPlayPause: ImageView = requireChild(R.id.btnPlayPause)
            val txtProgress: TextView = requireChild(R.id.txtProgress)
            // The layout root must be a ConstraintLayout; it is both the binding root and the
            // container that gets hidden.
            val videoControlContainer = this as ConstraintLayout
            val videoSeekbar: SeekBar = requireChild(R.id.videoSeekbar)
            binding = VideoControlBinding(
                videoControlContainer,
                btnMute,
                btnPlayPause,
                txtProgress,
                videoControlContainer,
                videoSeekbar
            )
        }
    }

    companion object {
        const val DEFAULT_INDEX = 0
    }

    private fun <T : View> View.requireChild(id: Int): T {
        return findViewById(id)
            ?: throw NullPointerException(
                "Missing required view with ID: ${this.resources.getResourceName(id)}"
            )
    }

    /**
     * Kept so that cancelJobs and a new hide request can stop the running polling and hide
     * coroutines.
     */
    var timerJob: Job? = null
    var hideJob: Job? = null

    // Walks up the ContextWrapper chain until a LifecycleOwner is found
    private val viewLifecycleOwner: LifecycleOwner
        get() {
            var ctx: Context? = context
            while (ctx !is LifecycleOwner && ctx != null) {
                // takeIf ends the walk when a wrapper's base is itself, which would otherwise loop
                // forever; a null result ends the loop and throws below.
                ctx = (ctx as? ContextWrapper)?.baseContext?.takeIf { it != ctx }
            }
            return ctx as? LifecycleOwner ?: throw NullPointerException()
        }

    fun cancelJobs() {
        timerJob?.cancel()
        hideJob?.cancel()
    }

    var isSeeking = false

    fun runTimerForVideo(player: MediaPlayer) {
        timerJob = viewLifecycleOwner.lifecycleScope.launch {
            flowInterval(250, 0).collectLatest {
                // MediaPlayer throws when queried in an invalid state; such a tick is skipped and
                // the next one tries again.
                val duration = try {
                    player.duration
                } catch (_: Exception) {
                    return@collectLatest
                }

                binding.txtProgress.text = buildString {
                    append(
                        DateUtils.formatElapsedTime(
                            (player.currentPosition / 1_000F).toLong()
                        )
                    )
                    append("/")
                    append(
                        DateUtils.formatElapsedTime(
                            (player.duration / 1_000F).toLong()
                        )
                    )
                }

                if (!isSeeking) {
                    // Percentage of playback, e.g. 30000 ms of 120000 ms gives 25; a zero duration
                    // gives 0 instead of dividing by zero.
                    binding.videoSeekbar.progress =
                        if (duration == 0) 0 else player.currentPosition * 100 / duration
                }
            }
        }
    }

    fun scheduleMediaControlHiding() {
        // Cancelling first means only the latest request's two-second countdown can hide the
        // controls.
        hideJob?.cancel()

        if (binding.videoControlContainer.visibility == VISIBLE) {
            hideJob = viewLifecycleOwner.lifecycleScope.launch(
                AppCoroutines.ioContext()
            ) {
                delay(2_000)
                // Views are touched on the main thread only (elsewhere they throw CalledFromWrongThreadException).
                viewLifecycleOwner.lifecycleScope.launch(
                    AppCoroutines.mainContext()
                ) {
                    if (!isSeeking) {
                        binding.videoControlContainer.visibility = GONE
                    }
                }
            }
        }
    }

    /**
     * Stops both coroutines so they no longer touch this view's bindings after detach.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        cancelJobs()
    }

    fun setupWithMedialPlayer(mediaPlayer: MediaPlayer) {
        // The volume sits in a mutable holder that is also handed to the mute listener, so both
        // work on the same value.
        val volume = Ref.FloatRef()
        volume.element = 1f
        mediaPlayer.setVolume(volume.element, volume.element)
        mediaPlayer.setOnCompletionListener(CompletionListener(this))

        /*media player setup*/
        binding.btnMute.setImageResource(R.drawable.ic_baseline_volume_up_24)
        binding.btnPlayPause.setImageResource(R.drawable.ic_baseline_pause_video_control)
        binding.btnPlayPause.setOnClickListener(ActionClickListener(mediaPlayer, this))
        binding.btnMute.setOnClickListener(PlayerClickListener(volume, mediaPlayer, this))
        binding.videoSeekbar.setOnSeekBarChangeListener(SeekBarListener(mediaPlayer, this))
        runTimerForVideo(mediaPlayer)
    }


}
