/*
 * Shows a discount upsell bottom sheet with a ten-minute countdown, logs that it was seen, and
 * points the activity-scoped subscription view model's billing manager at the ANNUAL_108 product
 * while the sheet is open. onCreateView builds the binding by hand. onViewCreated wires the
 * buttons, colors part of the discount text, starts the timer and observes subscription, purchase
 * and error LiveData against the view lifecycle. A subscription that has not expired, or any
 * settings-launcher result, goes through proceedToHome. Dismissing resets the product id and
 * re-queries details, and the timer is cancelled when the view is destroyed.
 */
package app.upsell

import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.viewbinding.ViewBindings
import com.belmerix.speechify2.R
import com.belmerix.speechify2.models.SubscriptionVariant
import com.belmerix.speechify2.screens.home.HomeActivity
import com.belmerix.speechify2.screens.payments.SubscriptionViewModel
import com.belmerix.speechify2.screens.shared.SharedViewModel
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.button.MaterialButton
import com.belmerix.speechify2.databinding.UpsellBottomSheetBinding
import androidx.activity.result.contract.ActivityResultContracts
import app.home.DialogShowListener
import app.di2.AmplitudeProvider
import app.di2.DebugLog
import app.di2.AnalyticsEventLogger

class DiscountUpsellSheet  : BottomSheetDialogFragment() {

    /**
     * Null until onCreateView succeeds. onViewCreated and each timer tick dereference it with !!,
     * so they depend on that order.
     */
    var binding: UpsellBottomSheetBinding? = null

    companion object {

        const val DEFAULT_MODE = 0

    }

    /**
     * Sets DialogShowListener.fullHeightListener as the show listener, replacing any listener set
     * earlier on this dialog.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.setOnShowListener(DialogShowListener.fullHeightListener)
        return dialog
    }

    /**
     * Kept as the Lazy itself and read through getSubscriptionViewModel. It resolves from the host
     * activity, so it is shared with that activity's other fragments and must not be read before
     * the fragment is attached.
     */
    private val subscriptionViewModelLazy = activityViewModels<SubscriptionViewModel>()

    val sharedViewModel by activityViewModels<SharedViewModel>()


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflated without a parent, so the root's layout_ attributes are not applied. The root
        // must be a ConstraintLayout for the cast below.
        val view: View = inflater.inflate(R.layout.fragment_discount_upsell_bottomsheet_dialog, null, false)
        // every child view is required; remember the id of the one being looked up for the error message
        var missingId = R.id.bottomText
        val bottomText = ViewBindings.findChildViewById<TextView>(view, R.id.bottomText)
        if (bottomText != null) {
            missingId = R.id.claimDiscountButton
            val claimDiscountButton = ViewBindings.findChildViewById<MaterialButton>(view, R.id.claimDiscountButton)
            if (claimDiscountButton != null) {
                missingId = R.id.closeButton
                val closeButton = ViewBindings.findChildViewById<ImageButton>(view, R.id.closeButton)
                if (closeButton != null) {
                    missingId = R.id.heading
                    val heading = ViewBindings.findChildViewById<TextView>(view, R.id.heading)
                    if (heading != null) {
                        missingId = R.id.txtCountdownTimer
                        val txtCountdownTimer = ViewBindings.findChildViewById<TextView>(view, R.id.txtCountdownTimer)
                        if (txtCountdownTimer != null) {
                            missingId = R.id.txtDiscount
                            val txtDiscount = ViewBindings.findChildViewById<TextView>(view, R.id.txtDiscount)
                            if (txtDiscount != null) {
                                missingId = R.id.txtMessage
                                val txtMessage = ViewBindings.findChildViewById<TextView>(view, R.id.txtMessage)
                                if (txtMessage != null) {
                                    binding = UpsellBottomSheetBinding(
                                        view as ConstraintLayout, bottomText, claimDiscountButton, closeButton,
                                        heading, txtCountdownTimer, txtDiscount, txtMessage
                                    )
                                    return binding!!.root
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when a lookup returned null. missingId then holds that view's id, so a
        // missing txtDiscount, for example, puts its resource name in the message.
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    /**
     * Counts down 600 000 ms with a tick every second and dismisses the sheet at the end. There is
     * one instance per fragment, created with it, so start and cancel act on the same timer.
     */
    private val countdownTimer =
        object : CountDownTimer(10 * 60 * 1000.toLong(), 1000) {
            override fun onTick(millisUntilFinished: Long) {
                val countdownText = binding!!.txtCountdownTimer
                // The total is at most 600 seconds, so hours is always 0 here. Example: 125 000 ms
                // gives 125 s, which is 2 minutes and 5 seconds, so minsTxt is "2 minutes", secTxt
                // is "05 seconds" and the text reads "2 minutes 05 seconds". 45 000 ms gives just
                // "45 seconds".
                val totalSeconds: Int = (millisUntilFinished / 1000).toInt()
                val hours: Int = totalSeconds / 3600
                val minutes: Int = (totalSeconds % 3600) / 60
                val seconds: Int = totalSeconds % 60
                val hrTxt = if (hours > 0) "$hours hours" else ""
                val minsTxt =
                    (if (minutes in 1..9 && hours > 0) "0" else "") +
                            if (minutes > 0) {
                                when {
                                    hours > 0 && seconds == 0 -> "$minutes"
                                    minutes > 1 -> "$minutes minutes"
                                    else -> "$minutes minute"
                                }
                            } else ""

                // Seconds are dropped on an exact minute and zero-padded when a larger unit
                // precedes them. For example, 60 s gives "1 minute" with no seconds part.
                val secTxt = if (seconds == 0 && (hours > 0 || minutes > 0)) "" else
                    ((if (seconds < 10 && (hours > 0 || minutes > 0)) "0" else "") +
                            if (seconds > 1) "$seconds seconds" else "$seconds second")
                countdownText.text = StringBuilder().apply {
                    append(hrTxt)
                    append(if (hours > 0) " " else "")
                    append(minsTxt)
                    append(if (minutes > 0) " " else "")
                    append(secTxt)
                }.toString()
            }

            // Runs after the full ten minutes only if cancel was not called first. The dismiss
            // here also triggers onDismiss below.
            override fun onFinish() {
               this@DiscountUpsellSheet.dismiss()
            }
        }

    /**
     * Sets the product id from selectSubscriptionProductId and re-queries details, so the
     * ANNUAL_108 choice made in onViewCreated does not outlive the sheet.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        with(getSubscriptionViewModel().billingManager) {
            subscriptionProductId = selectSubscriptionProductId()
            querySkuDetails()
        }
    }

    /**
     * Stops the ticks once the view is gone, since onTick writes to the binding's view.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        countdownTimer.cancel()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // track that the upsell was seen
        val properties = emptyMap<String, Any>()
        DebugLog.appendAndLog(
            AnalyticsEventLogger.logEventAndBuild(
                properties,
                AmplitudeProvider.provideAmplitude("upsell_seen_23_discount", "eventName", properties, "properties"),
                "android_" + "upsell_seen_23_discount", "track: eventName: ", "upsell_seen_23_discount"
            ),
            ", properties : ", properties, ' ', "AnalyticsManagerLogging"
        )
        // Claiming starts the purchase of the discounted product; DiscountClickListener is the
        // sheet's own click handler.
        binding!!.claimDiscountButton.setOnClickListener(DiscountClickListener(this, 0))
        binding!!.closeButton.setOnClickListener {
            dismiss()
        }
        val upsellDiscountMessage = getString(R.string.msg_23_off_1_year_of_speechify_premium)
        val spannableString: SpannableString = SpannableString(upsellDiscountMessage)
        val spanColor = ForegroundColorSpan(ContextCompat.getColor(requireContext(), R.color.discount_dialog_discount_percentage))

        // Colors characters 2 through 8 of the message (the end index 9 is exclusive). The string
        // resource must be at least 9 characters long, or setSpan throws
        // IndexOutOfBoundsException.
        spannableString.setSpan(spanColor, 2, 9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        binding!!.txtDiscount.text = spannableString
        countdownTimer.start()

        with(getSubscriptionViewModel().billingManager) {
            // Points the shared billing manager at ANNUAL_108 and fetches its details while the
            // sheet is open; onDismiss switches it back.
            subscriptionProductId = SubscriptionVariant.ANNUAL_108.productId
            querySkuDetails()
        }

        // LiveData delivers its latest value on observe, so one already present is checked too.
        // Only a subscription in force leads home, so the sheet does not close as soon as it opens;
        // a purchase is saved as the user's subscription first.
        getSubscriptionViewModel().subscriptionResult.observe(viewLifecycleOwner, Observer { subscriptionResult ->
            if (subscriptionResult.data?.hasExpired == false) proceedToHome()
        })
        // Purchases go to SubscriptionObserver with this sheet and the value 1. Like the other
        // observers here, it stops with the view lifecycle.
        getSubscriptionViewModel().billingManager.purchasesLive.observe(viewLifecycleOwner, SubscriptionObserver(this, 1))
        getSubscriptionViewModel().errorMessage.observe(viewLifecycleOwner, Observer { errorMessage ->
            Toast.makeText(requireContext(), "Error: $errorMessage", Toast.LENGTH_LONG).show()
        })
    }

    fun getSubscriptionViewModel(): SubscriptionViewModel {
        return subscriptionViewModelLazy.value
    }

    /**
     * Registered as a field initializer, during construction, because the Activity Result API
     * requires registration before the fragment is created. Whatever the result code, the callback
     * goes to proceedToHome.
     */
    val openSettingsLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        proceedToHome()
    }


    /**
     * For a trial upsell, HomeActivity starts as a new task that clears the old one, and the host
     * activity finishes. Otherwise only this sheet is dismissed.
     */
    fun proceedToHome() {
        if (getSubscriptionViewModel().isTrialUpsell) {
            val homeScreen: Intent = Intent(requireContext(), HomeActivity::class.java)
            homeScreen.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(homeScreen)
            requireActivity().finish()
        } else {
            this.dismiss()
        }
    }
}
