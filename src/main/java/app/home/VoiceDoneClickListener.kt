package app.home

import android.view.View
import androidx.lifecycle.ViewModelProvider
import app.callbacks.SubscriptionCallbacks
import app.di2.AppComponent
import app.di2.HiltApplicationBase
import app.upsell.UpsellBottomSheetFragment
import com.belmerix.speechify2.R
import com.belmerix.speechify2.common.tts.models.Voice
import com.belmerix.speechify2.screens.home.HomeActivity
import com.belmerix.speechify2.screens.payments.SubscriptionViewModel

/**
 * The voice picker's Done: the picked voice becomes the app's voice (SharedViewModel, stored in the
 * settings; playback goes on in it), the sheet closes and the preview player is released
 * (app.home.ClickListener's kind 1, which merges seven screens' clicks and can't be built).
 *
 * The premium voice gate: a
 * premium voice picked without a subscription in force is not kept; the default voice is set
 * instead and the upsell opens. The onboarding demo (the listening step) is not gated.
 */
class VoiceDoneClickListener(private val sheet: VoiceSettingsBottomSheet) : View.OnClickListener {
    override fun onClick(view: View?) {
        sheet.selectedVoice?.let { voice ->
            val gate = if (sheet.fromOnboarding) SubscriptionCallbacks.Result(false) else checkVoice(voice)
            if (gate.showUpsell) {
                val default = Voice.getDefaultVoice(sheet.sharedViewModel.getTtsIfReady())!!
                sheet.sharedViewModel.setVoice(default, true)
                showUpsell()
            } else {
                sheet.sharedViewModel.setVoice(voice, true)
            }
        }
        sheet.dismiss()
        sheet.adapter.mediaPlayer?.release()
        sheet.adapter.mediaPlayer = null
    }

    /** The user's subscription, from the activity's SubscriptionViewModel (the one Home and the upsell share). */
    private val subscriptionViewModel: SubscriptionViewModel
        get() {
            val activity = sheet.requireActivity()
            val component = (activity.application as HiltApplicationBase).generatedComponent() as AppComponent
            return ViewModelProvider(activity, component.subscriptionViewModelFactory())[SubscriptionViewModel::class.java]
        }

    private fun checkVoice(voice: Voice): SubscriptionCallbacks.Result =
        SubscriptionCallbacks.checkVoice(subscriptionViewModel.subscriptionResult.value?.data, voice)

    private fun showUpsell() {
        subscriptionViewModel.trackTrialUpsellViewed(
            sheet.getString(R.string.fragment_upsell_bottomsheet_label_unlock_full_access_to_speechify_premium)
        )
        UpsellBottomSheetFragment().show(sheet.parentFragmentManager, HomeActivity.UPSELL_TAG)
    }
}
