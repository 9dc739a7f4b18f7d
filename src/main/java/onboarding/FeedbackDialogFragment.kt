/*
 * Shows a feedback dialog that the user cannot cancel. Each of its two buttons reports a positive
 * or negative Rating to the onboarding view model shared with the host activity. The view binding
 * is inflated inside onCreateDialog. The injected factory must be set before viewModel is first
 * read.
 */
package onboarding

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.activityViewModels
import com.belmerix.speechify2.R
import com.belmerix.speechify2.databinding.DialogFeedbackBinding
import com.belmerix.speechify2.screens.onboarding.OnboardingViewModel
import javax.inject.Inject

class FeedbackDialogFragment : HiltDialogFragment() {
    /**
     * Null until onCreateDialog inflates it; the dialog's content view comes from it.
     */
    private var binding: DialogFeedbackBinding? = null

    @Inject
    lateinit var factory: OnboardingViewModelFactory

    /**
     * Scoped to the activity, so the rating reaches the same instance the onboarding screens use;
     * the factory lambda runs only when viewModel is first accessed.
     */
    val viewModel by activityViewModels<OnboardingViewModel> { factory }

    private val lovingItListener =
        DialogInterface.OnClickListener { _, _ ->
            viewModel.setFeedbackGiven(Rating.POSITIVE_RATING)
        }
    private val prettyBadListener =
        DialogInterface.OnClickListener { _, _ ->
            viewModel.setFeedbackGiven(Rating.NEGATIVE_RATING)
        }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog =
            activity?.let {
                val builder = AlertDialog.Builder(it, R.style.Theme_Speechify_AlertDialog)
                val inflater = requireActivity().layoutInflater
                binding = DialogFeedbackBinding.inflate(inflater)
                builder
                    .setView(binding!!.root)
                    .setPositiveButton(
                        getString(R.string.dialog_feedback_action_loving_it),
                        lovingItListener,
                    )
                    .setNegativeButton(
                        getString(R.string.dialog_feedback_action_pretty_bad),
                        prettyBadListener,
                    )
                    .setCancelable(false)
                // DialogFragment applies its own cancelable flag to the dialog, so the builder's
                // setting alone would not stop back presses or outside taps from dismissing it.
                isCancelable = false
                builder.create()
            }
        // activity is null when the fragment is not attached; then this throws
        // IllegalStateException instead of returning a dialog.
        return dialog ?: error("Activity cannot be null")
    }

    companion object {
        const val DEFAULT_FLAG = 0
    }
}
