/*
 * Bottom sheet where the user picks a reading speed on a slider whose progress is derived from
 * words per minute. onViewCreated seeds the slider and labels from SharedViewModel.speed. After
 * that, each progress change refreshes the labels, shifts the summary's top margin, highlights one
 * of four speed bands and sends the speed to SharedViewModel. gateSpeed runs after a tap or when a
 * drag ends, and may force the speed back to the free cap and open the upsell. The settingCap flag
 * keeps that programmatic move from counting as a user pick. Cancel and dismiss both post
 * DISMISS_SPEED_SETTINGS to the shared events.
 */
package app.home

import android.animation.LayoutTransition
import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.os.VibrationEffect
import android.os.Vibrator
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import android.widget.TextView
import androidx.fragment.app.activityViewModels
import com.belmerix.speechify2.R
import com.belmerix.speechify2.databinding.BottomsheetSelectSpeedBinding
import com.belmerix.speechify2.screens.shared.SharedViewModel
import com.google.android.material.bottomsheet.BottomSheetDialog
import app.longtext.SpeedTouchListener
import com.google.firebase.crashlytics.FirebaseCrashlytics
import javax.inject.Inject
import kotlin.math.roundToInt

class SpeedSettingsDialog : BaseHiltBottomSheet() {

    private val viewModel: SharedViewModel by activityViewModels()

    /** What Home's observer (kind 13) hands the sheet when it opens it: playing before (it pauses the player), and not embedded. */
    @JvmField var wasPlaying: Boolean? = null
    @JvmField var isEmbedded = true

    /** The user's subscription, for the premium speed gate. */
    private val subscriptionViewModel: com.belmerix.speechify2.screens.payments.SubscriptionViewModel by activityViewModels {
        ((requireActivity().application as app.di2.HiltApplicationBase).generatedComponent() as app.di2.AppComponent)
            .subscriptionViewModelFactory()
    }

    private var _binding: BottomsheetSelectSpeedBinding? = null
    /**
     * Non-null only once onCreateView has run; reading it earlier throws a NullPointerException.
     */
    val binding get() = _binding!!

    @Inject lateinit var firebaseCrashlytics: FirebaseCrashlytics

    override fun onCreateDialog(savedInstanceState: Bundle?) =
        (super.onCreateDialog(savedInstanceState) as BottomSheetDialog).apply {
            // Clears the container's background when the sheet shows, so only the inflated
            // layout's own background is drawn.
            setOnShowListener {
                (it as BottomSheetDialog).findViewById<View>(R.id.design_bottom_sheet)?.setBackgroundColor(Color.TRANSPARENT)
            }
        }

    override fun onCancel(dialog: DialogInterface) {
        viewModel.events.postValue(SharedViewModel.SettingsAction.DISMISS_SPEED_SETTINGS)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return BottomsheetSelectSpeedBinding.inflate(inflater).also { _binding = it }.root
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // A failure while posting the event is recorded to Crashlytics instead of escaping from
        // onDismiss.
        try {
            viewModel.events.postValue(SharedViewModel.SettingsAction.DISMISS_SPEED_SETTINGS)
        } catch (t: Throwable) {
            firebaseCrashlytics.recordException(t)
        }
    }

    /**
     * True from onStartTrackingTouch to onStopTrackingTouch. While true, setSpeed is told not to
     * start playback and gating waits for the finger to lift.
     */
    private var isTracking = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val defaultSpeed = viewModel.speed
        // Maps wpm to slider progress as (speed/200 − 0.5)·900/4. For example, 300 wpm gives (1.5
        // − 0.5)·225 = 225, 100 gives 0 and 900 gives 900.
        val defaultNormalized = ((defaultSpeed / 200f) - .5f) * 900 / 4f
        binding.speedSlider.progress = defaultNormalized.roundToInt()
        binding.wpmSpeed.text = getString(R.string.wpm_speed, defaultNormalized.wpm())
        binding.listeningSpeed.text = requireContext().getString(R.string.listening_speed, "%.1f".format(defaultNormalized.comparisonMultiplierToAverage()))

        highlightSpeedLevel(defaultNormalized.wpm())
        // Posted so that speedLevels has been measured first; before layout its measuredHeight is
        // 0, and the margin would be wrong.
        binding.speedSlider.post {
            setVerticalMargin(defaultNormalized / 900f)
        }

        binding.speedSlider.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                binding.wpmSpeed.text = getString(R.string.wpm_speed, progress.wpm())
                binding.listeningSpeed.text = requireContext().getString(R.string.listening_speed, "%.1f".format(progress.comparisonMultiplierToAverage()))

                setVerticalMargin(progress / 900f)
                highlightSpeedLevel(progress.wpm())
                // the picked speed goes to the shared settings (and the player); while the finger
                // is down it does not start playback
                // A finger on the slider or on a speed band (VerticalSeekBar, SpeedTouchListener)
                // sets progress, which reports fromUser false: every change but the sheet's own
                // cap is the user's.
                if (!settingCap) {
                    savedSpeed = progress.wpm()
                    // The second argument is true only for a tap; during a drag it is false.
                    viewModel.setSpeed(progress.wpm(), !isTracking)
                    // a tap (no drag) is gated at once; a drag when the finger lifts
                    if (!isTracking) gateSpeed()
                }
                // Vibrates for 20 ms at most once, until onStopTrackingTouch clears hasVibrated
                // again.
                if (!settingCap && !hasVibrated) {
                    vibrator.vibrate(VibrationEffect.createOneShot(20, VibrationEffect.DEFAULT_AMPLITUDE))
                    hasVibrated = true
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                isTracking = true
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                isTracking = false
                hasVibrated = false
                gateSpeed()
            }
        })

        // One transition is shared by the four band containers. Parent animation is off, so only
        // the containers themselves animate.
        val layoutTransition = LayoutTransition().apply {
            setAnimateParentHierarchy(false)
        }

        (arrayOf(
            binding.slowerContainer,
            binding.fasterContainer,
            binding.averageContainer,
            binding.speedReaderContainer
        )).forEach {
            it.layoutTransition = layoutTransition
        }

        binding.doneButton.setOnClickListener {
            dismissAllowingStateLoss()
        }

        binding.speedLevels.setOnTouchListener(SpeedTouchListener(this))

        vibrator = requireContext().getSystemService(Vibrator::class.java)
    }

    /**
     * The premium speed gate: a speed above the free cap, picked without a subscription in
     * force, goes back to the cap, and the upsell opens with the speed asked for (a purchase there
     * applies it).
     */
    private fun gateSpeed() {
        // Nothing to gate until a user change has stored a speed.
        val speed = savedSpeed ?: return
        val result = app.callbacks.SubscriptionCallbacks.checkSpeed(subscriptionViewModel.subscriptionResult.value?.data, speed)
        if (!result.showUpsell) return
        val capped = app.callbacks.SubscriptionCallbacks.FREE_SPEED_CAP
        savedSpeed = capped
        viewModel.setSpeed(capped, false)
        // settingCap brackets the progress assignment. Without it, onProgressChanged would store
        // the cap as a user pick, call setSpeed and gateSpeed again, and vibrate.
        settingCap = true
        // Same wpm-to-progress mapping as in onViewCreated.
        binding.speedSlider.progress = (((capped / 200f) - .5f) * 900 / 4f).roundToInt()
        settingCap = false
        subscriptionViewModel.trackTrialUpsellViewed(
            getString(R.string.fragment_upsell_bottomsheet_label_unlock_full_access_to_speechify_premium)
        )
        app.upsell.UpsellBottomSheetFragment().apply {
            // Relies on checkSpeed setting targetedSpeed whenever showUpsell is true; a null there
            // throws.
            arguments = Bundle().apply { putInt("ARG_TARGETED_SPEED", result.targetedSpeed!!) }
        }.show(parentFragmentManager, com.belmerix.speechify2.screens.home.HomeActivity.UPSELL_TAG)
    }

    private lateinit var vibrator: Vibrator
    private var hasVibrated = false
    /**
     * Last speed picked by the user, in wpm. It is null until the first user change, and gateSpeed
     * replaces it with the cap.
     */
    private var savedSpeed: Int? = null
    /** True while gateSpeed moves the slider back to the cap. */
    private var settingCap = false

    /**
     * Picks a band by wpm: up to 250 is slower, 251–475 average, 476–700 faster and 701–900 speed
     * reader. For example, 480 selects faster, and anything above 900 throws.
     */
    fun highlightSpeedLevel(speed: Int) {
        val slowLevels = arrayOf(
            binding.speedReader,
            binding.faster,
            binding.average,
            binding.slower
        )

        val slowLevelDesc = arrayOf(
            binding.speedReaderDescription,
            binding.fasterDescription,
            binding.averageDescription,
            binding.slowerDescription
        )

        val selectedLevel: Pair<TextView, TextView> = when {
            speed <= 250 -> binding.slower to binding.slowerDescription
            speed <= 475 -> binding.average to binding.averageDescription
            speed <= 700 -> binding.faster to binding.fasterDescription
            speed <= 900 -> binding.speedReader to binding.speedReaderDescription
            else -> throw Exception("Not supported")
        }

        // greyout non selected levels
        slowLevels.forEach {
            // Unselected bands are dimmed to 0.3 alpha. Their descriptions become INVISIBLE, which
            // keeps their space in the layout.
            if (it != selectedLevel.first) it.alpha = .3f
        }
        slowLevelDesc.forEach {
            if (it != selectedLevel.second) it.visibility = View.INVISIBLE
        }
        selectedLevel.first.alpha = 1f
        selectedLevel.second.visibility = View.VISIBLE
    }

    private fun setVerticalMargin(progress: Float) {
        binding.speedSummary.layoutParams = (binding.speedSummary.layoutParams as ViewGroup.MarginLayoutParams).apply {
            // progress is a 0–1 fraction. With a 900-pixel band column, progress 0.5 gives a
            // 450-pixel margin, 0 gives the full height and 1 gives none.
            val margin = binding.speedLevels.measuredHeight * (1 - progress)
            topMargin = margin.toInt()
        }
    }
}
