/*
 * Click handler for UpsellBottomSheetFragment whose caseId selects one of four actions: 0 closes
 * the upsell, 1 starts billing, 2 opens AuthActivity, and any other value toggles the video
 * controls. Cases 0 and 2 first log an "android_"-prefixed analytics event with empty properties
 * and mirror it to the debug log.
 */
package app.upsell;

import android.content.Intent;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.belmerix.speechify2.screens.auth.AuthActivity;
import com.belmerix.speechify2.screens.payments.SubscriptionViewModel;
import com.belmerix.speechify2.screens.payments.VideoControlView;

import com.belmerix.speechify2.databinding.FragmentUpsellBottomsheetBinding;


import org.json.JSONObject;

import analytics.AnalyticsManager;

import kotlin.jvm.internal.Intrinsics;

public final class UpsellClickListener implements View.OnClickListener {
    public final int caseId;
    public final UpsellBottomSheetFragment host;

    @Override
    public final void onClick(View view) {
        switch (this.caseId) {
            case 0:
                UpsellBottomSheetFragment upsellBottomSheetFragment = this.host;
                int i = UpsellBottomSheetFragment.NO_FLAGS;
                Intrinsics.checkNotNullParameter(upsellBottomSheetFragment, "this$0");
                // _binding is cleared outside the view lifetime; checkNotNull throws then, so
                // clicks must come while the view exists.
                FragmentUpsellBottomsheetBinding upsellBinding = upsellBottomSheetFragment._binding;
                Intrinsics.checkNotNull(upsellBinding);
                // Disabling the close button first stops a second tap from logging and navigating
                // twice.
                upsellBinding.closeButton.setEnabled(false);
                java.util.Map analyticsEvent = java.util.Collections.emptyMap();
                // The event name resolves to "android_trial_upsell_dismissed".
                AnalyticsManager.getInstance().logEvent(Intrinsics.stringPlus("android_", "trial_upsell_dismissed"), new JSONObject(analyticsEvent));
                Log.d("AnalyticsManagerLogging", "track: eventName: trial_upsell_dismissed, properties : " + analyticsEvent + " ");
                upsellBottomSheetFragment.navigateAfterUpsell();
                return;
            case 1:
                UpsellBottomSheetFragment upsellBottomSheetFragment2 = this.host;
                int i2 = UpsellBottomSheetFragment.NO_FLAGS;
                Intrinsics.checkNotNullParameter(upsellBottomSheetFragment2, "this$0");
                SubscriptionViewModel subscriptionViewModel = upsellBottomSheetFragment2.getSubscriptionViewModel();
                FragmentActivity requireActivity = upsellBottomSheetFragment2.requireActivity();
                Intrinsics.checkNotNullExpressionValue(requireActivity, "requireActivity()");
                // requireActivity throws if the fragment is detached, so billing can only start
                // while the sheet is shown.
                subscriptionViewModel.launchBillingFlow(requireActivity);
                return;
            case 2:
                UpsellBottomSheetFragment upsellBottomSheetFragment3 = this.host;
                int i3 = UpsellBottomSheetFragment.NO_FLAGS;
                Intrinsics.checkNotNullParameter(upsellBottomSheetFragment3, "this$0");
                java.util.Map analyticsEvent2 = java.util.Collections.emptyMap();
                AnalyticsManager.getInstance().logEvent(Intrinsics.stringPlus("android_", "trial_upsell_sign_in_clicked"), new JSONObject(analyticsEvent2));
                Log.d("AnalyticsManagerLogging", "track: eventName: trial_upsell_sign_in_clicked, properties : " + analyticsEvent2 + " ");
                Intent intent = new Intent(upsellBottomSheetFragment3.requireContext(), AuthActivity.class);
                // The AuthActivity result goes to the callback registered for getUpsellLauncher(),
                // not to this listener; null means no launch options.
                upsellBottomSheetFragment3.getUpsellLauncher().launch(intent, null);
                return;
            // Any caseId above 2 lands here.
            default:
                UpsellBottomSheetFragment upsellBottomSheetFragment4 = this.host;
                int i4 = UpsellBottomSheetFragment.NO_FLAGS;
                Intrinsics.checkNotNullParameter(upsellBottomSheetFragment4, "this$0");
                FragmentUpsellBottomsheetBinding upsellBinding2 = upsellBottomSheetFragment4._binding;
                Intrinsics.checkNotNull(upsellBinding2);
                VideoControlView videoControlView = upsellBinding2.videoControlView;
                View container = videoControlView.getBinding().videoControlContainer;
                Intrinsics.checkNotNullExpressionValue(container, "binding.videoControlContainer");
                View container2 = videoControlView.getBinding().videoControlContainer;
                Intrinsics.checkNotNullExpressionValue(container2, "binding.videoControlContainer");
                // Toggle: a VISIBLE container becomes GONE, while a GONE or INVISIBLE one becomes
                // VISIBLE.
                container.setVisibility(!(container2.getVisibility() == View.VISIBLE) ? View.VISIBLE : View.GONE);
                View container3 = videoControlView.getBinding().videoControlContainer;
                Intrinsics.checkNotNullExpressionValue(container3, "binding.videoControlContainer");
                // Visibility is read back after the toggle; only a newly shown container schedules
                // its auto-hide, and hiding schedules nothing.
                if (container3.getVisibility() == View.VISIBLE) {
                    videoControlView.scheduleMediaControlHiding();
                    return;
                }
                return;
        }
    }

    /**
     * Callers pass the index that picks the action in onClick.
     */
    public UpsellClickListener(UpsellBottomSheetFragment upsellBottomSheetFragment, int i) {
        this.caseId = i;
        this.host = upsellBottomSheetFragment;
    }
}
