/*
 * Click handler shared by DiscountUpsellSheet buttons, where caseId picks the action: 0 logs an
 * analytics event and starts the billing flow, and any other value dismisses the sheet.
 */
package app.upsell;

import android.util.Log;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.belmerix.speechify2.screens.payments.SubscriptionViewModel;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;


import org.json.JSONObject;

import analytics.AnalyticsManager;

import kotlin.jvm.internal.Intrinsics;

public final class DiscountClickListener implements View.OnClickListener {
    public final int caseId;
    public final DiscountUpsellSheet fragment;

    @Override
    public final void onClick(View view) {
        switch (this.caseId) {
            case 0:
                DiscountUpsellSheet discountUpsellSheet = this.fragment;
                int i = DiscountUpsellSheet.DEFAULT_MODE;
                Intrinsics.checkNotNullParameter(discountUpsellSheet, "this$0");
                java.util.Map analyticsEvent = java.util.Collections.emptyMap();
                // Sends "android_cta_click_23_discount" with an empty JSON property object, then
                // writes the same event name to the debug log.
                AnalyticsManager.getInstance().logEvent(Intrinsics.stringPlus("android_", "cta_click_23_discount"), new JSONObject(analyticsEvent));
                Log.d("AnalyticsManagerLogging", "track: eventName: cta_click_23_discount, properties : " + analyticsEvent + " ");
                SubscriptionViewModel subscriptionViewModel = discountUpsellSheet.getSubscriptionViewModel();
                FragmentActivity requireActivity = discountUpsellSheet.requireActivity();
                Intrinsics.checkNotNullExpressionValue(requireActivity, "requireActivity()");
                // Billing needs the host activity; requireActivity throws if the sheet is no
                // longer attached, so the click must come while the sheet is shown.
                subscriptionViewModel.launchBillingFlow(requireActivity);
                return;
            // Covers every caseId except 0, so an unknown id dismisses rather than failing.
            default:
                BottomSheetDialogFragment sheet = this.fragment;
                int i2 = DiscountUpsellSheet.DEFAULT_MODE;
                Intrinsics.checkNotNullParameter(sheet, "this$0");
                sheet.dismiss();
                return;
        }
    }

    public DiscountClickListener(DiscountUpsellSheet discountUpsellSheet, int i) {
        this.caseId = i;
        this.fragment = discountUpsellSheet;
    }
}
