/*
 * Drives a speed settings dialog from its seek bar. Each progress change updates the
 * words-per-minute and listening speed labels, highlights the matching level, stores the speed,
 * moves the indicator and vibrates at multiples of 50. It uses the dialog's binding, view model
 * and vibrator, so events must only arrive while the binding is set.
 */
package app.home

import android.os.Build
import android.os.VibrationEffect
import android.widget.SeekBar
import app.speed.listeningSpeed
import app.speed.wpm
import com.belmerix.speechify2.R

class SpeedSeekBarListener(
  private val fragment: SpeedSettingsDialog,
) : SeekBar.OnSeekBarChangeListener {
  override fun onProgressChanged(
    seekBar: SeekBar,
    progressIn: Int,
    fromUser: Boolean,
  ) = with(fragment) {
    val progressAsFloat: Float = progressIn.toFloat()

    // update the UI
    binding!!.wpmSpeedText.text =
      getString(R.string.wpm_speed, progressAsFloat.wpm)
    binding!!.listeningSpeedText.text =
          requireContext().getString(
        R.string.listening_speed,
        "%.1f".format(progressAsFloat.listeningSpeed),
      )

    // update the speed in the shared view model
    if (hasVibrated) {
      // The speed reaches the shared view model only once hasVibrated is true.
      sharedViewModel.setSpeed(
        progressAsFloat.wpm,
        isTracking,
      )
    }

    highlightSpeedLevel(progressAsFloat.wpm)

    savedSpeed = progressAsFloat.wpm

    // The indicator fraction is progress divided by 900, so 450 gives 0.5; the update is posted to
    // the view's queue.
    binding!!.speedIndicator.post(LayoutMarginUpdater(this, progressAsFloat / 900f))

    // vibrate at every step of 50
    if (progressIn % 50 == 0) {
      // Q and newer get a predefined heavy click; versions above O get a 200 ms one-shot; older
      // versions use the plain 200 ms call.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        vibrator.vibrate(VibrationEffect.createPredefined(VibrationEffect.EFFECT_HEAVY_CLICK))
      } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O) {
        vibrator.vibrate(VibrationEffect.createOneShot(200, VibrationEffect.DEFAULT_AMPLITUDE))
      } else {
        vibrator.vibrate(200)
      }
    }
  }

  override fun onStartTrackingTouch(seekBar: SeekBar) {
    // do nothing
  }

  override fun onStopTrackingTouch(seekBar: SeekBar) {
    // do nothing
  }
}
