/*
 * Shows the premium-upgrade bottom sheet and wires its views to the activity-scoped subscription
 * and shared view models. onViewCreated plays an optional video (gated by a remote-config flag),
 * fills in the headline, price and sign-in text, hands clicks and LiveData updates to
 * UpsellClickListener and UpsellObserver instances keyed by small integer codes, and starts a
 * billing product lookup. The video position is kept in subscriptionViewModel.loadAttempts between
 * onPause and onResume. navigateAfterUpsell either closes the sheet or restarts HomeActivity,
 * depending on isTrialUpsell.
 */
package app.upsell

import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.fragment.app.activityViewModels
import com.belmerix.speechify2.R
import com.belmerix.speechify2.screens.home.HomeActivity
import com.belmerix.speechify2.screens.payments.SubscriptionViewModel
import com.belmerix.speechify2.screens.shared.SharedViewModel
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import app.home.MediaPreparedListener
import com.belmerix.speechify2.databinding.FragmentUpsellBottomsheetBinding as CameraBinding
import javax.inject.Inject

/**
 * Bottom sheet dialog that offers the premium upgrade.
 */
class UpsellBottomSheetFragment : BaseBottomSheetFragment() {
  @JvmField
  var _binding: CameraBinding? = null
  /**
   * Throws if read before onCreateView assigns _binding, so only lifecycle methods after view
   * creation may use it.
   */
  private val binding get() = _binding!!

  /**
   * Scoped to the host activity, so its state, including the stored playback position, outlives
   * this fragment as long as the activity lives.
   */
  val subscriptionViewModel: SubscriptionViewModel by activityViewModels()

  val sharedViewModel: SharedViewModel by activityViewModels()

  val upsellLauncher =
    // Only a signed-in result (RESULT_OK) moves on, not a cancelled sign-in;
    // UpsellResultCallback checks the result code.
    registerForActivityResult(
      ActivityResultContracts.StartActivityForResult(),
      @Suppress("UNCHECKED_CAST") (UpsellResultCallback(this) as ActivityResultCallback<ActivityResult>)
    )

  /**
   * Must be injected before onViewCreated reads the flag; an unset lateinit throws there.
   */
  @Inject
  lateinit var firebaseRemoteConfig: FirebaseRemoteConfig
  override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
    val dialog = super.onCreateDialog(savedInstanceState)
    dialog.window?.let {
      // Zero dim leaves the screen behind the sheet undarkened.
      it.setDimAmount(0F)
    }
    dialog.setOnShowListener(BottomSheetShowListener)
    return dialog
  }
  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View {
    val binding = CameraBinding.inflate(inflater)
    this._binding = binding
    return binding.root
  }
  override fun onPause() {
    super.onPause()
    binding.videoControlView.cancelJobs()
    binding.videoView.pause()
    // VideoView.currentPosition is in milliseconds; storing it here lets onResume and
    // onViewCreated seek back to the same point.
    subscriptionViewModel.loadAttempts = binding.videoView.currentPosition
  }

  override fun onResume() {
    super.onResume()
    binding.videoView.start()
    binding.videoView.seekTo(subscriptionViewModel.loadAttempts)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    // When the flag is false the video container is hidden and no video or scroll listeners are
    // attached.
    if (!firebaseRemoteConfig.getBoolean("celebrity_video_on_trial_upsell")) {
      binding.videoContainer.visibility = View.GONE
    } else {
      // raw video resource bundled with the app
      val videoPath = "android.resource://" + requireContext().packageName + "/" + 2131886144
      binding.videoView.setVideoURI(Uri.parse(videoPath))
      binding.videoView.start()
      binding.videoView.seekTo(subscriptionViewModel.loadAttempts)
      binding.videoView.setOnPreparedListener(MediaPreparedListener(this))
      binding.videoView.setOnClickListener(UpsellClickListener(this, 3))
      binding.scrollView.setOnScrollChangeListener(app.upsell.ScrollChangeListener(this))
    }
    // update headline
    binding.heading.text = subscriptionViewModel.upsellTitle.value
      ?: getString(R.string.fragment_upsell_bottomsheet_label_unlock_full_access_to_speechify_premium)
    // update price
    binding.bottomText.text = getString(
      R.string.you_will_be_charged,
      subscriptionViewModel.getSubscriptionVariant().price.toString()
    )

    // Create a SpannableString and set the span to change the color for "Sign In"
    val spannableString = SpannableString("Already have Premium? Sign In")
    val themeColor = ContextCompat.getColor(requireContext(), R.color.primary_dark)
    // "Already have Premium? " is 22 characters and the whole string is 29, so the exclusive range
    // 22 to 29 colours exactly "Sign In".
    spannableString.setSpan(
      ForegroundColorSpan(themeColor),
      22,
      29,
      Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
    )
    binding.day3Description.text = spannableString

    // Each view gets its own UpsellClickListener built from this fragment and a distinct code (0
    // to 3), which selects what that listener does.
    binding.day3Description.setOnClickListener(UpsellClickListener(this, 2))

    // close button
    binding.closeButton.setOnClickListener(UpsellClickListener(this, 0))

    // start free trial button
    binding.startFreeTrialButton.setOnClickListener(UpsellClickListener(this, 1))

    // apply runs both steps on the same billingManager, setting the product id before
    // querySkuDetails is called.
    subscriptionViewModel.billingManager.apply {
      subscriptionProductId = selectSubscriptionProductId()
      querySkuDetails()
    }

    // Observers are bound to viewLifecycleOwner, so they stop when the view is destroyed; codes 0
    // to 3 give each of the four streams its own UpsellObserver.
    subscriptionViewModel.subscriptionResult.observe(
      viewLifecycleOwner,
      UpsellObserver(this, 0)
    )
    subscriptionViewModel.billingManager.purchasesLive.observe(
      viewLifecycleOwner,
      UpsellObserver(this, 1)
    )
    subscriptionViewModel.errorMessage.observe(viewLifecycleOwner, UpsellObserver(this, 2))

    subscriptionViewModel.showCelebrityReviews.observe(
      viewLifecycleOwner, UpsellObserver(this, 3)
    )
  }

  fun navigateAfterUpsell() {
    // A non-trial upsell just closes the sheet; a trial upsell opens HomeActivity in a fresh task,
    // clearing the existing back stack, then finishes the current activity.
    if (!subscriptionViewModel.isTrialUpsell) {
      dismiss()
    } else {
      startActivity(
        Intent(
          requireContext(),
          HomeActivity::class.java
        ).setFlags(
          Intent.FLAG_ACTIVITY_NEW_TASK
            or Intent.FLAG_ACTIVITY_CLEAR_TASK
        )
      )
      requireActivity().finish()
    }
  }

  companion object {
    const val NO_FLAGS = 0
  }
}
