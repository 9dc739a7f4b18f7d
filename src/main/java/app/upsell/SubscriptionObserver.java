/*
 * LiveData observer for DiscountUpsellSheet whose caseId fixes what each emitted value is: 0 a
 * Resource holding a Subscription, 1 a List passed on to create a subscription, anything else a
 * String shown in a Snackbar. Case 0 ties the sheet's buttons to the loading state and, once a
 * non-expired subscription arrives, shows a toast, queues a trial reminder, applies a requested
 * speed and calls proceedToHome. The cast in each case must match the data the observer is
 * attached to, or it throws.
 */
package app.upsell;

import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import androidx.lifecycle.Observer;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkRequest;

import com.belmerix.speechify2.R;
import com.belmerix.speechify2.models.Subscription;
import com.belmerix.speechify2.screens.payments.SubscriptionViewModel;
import com.belmerix.speechify2.screens.shared.SharedViewModel;
import com.belmerix.speechify2.workers.TrialReminderWorker;
import com.google.android.material.snackbar.Snackbar;

import java.util.List;
import java.util.concurrent.TimeUnit;

import app.billing.Resource;

import com.belmerix.speechify2.databinding.UpsellBottomSheetBinding;

import androidx.work.WorkManager;

import kotlin.jvm.internal.Intrinsics;

public final class SubscriptionObserver implements Observer {
    public final int caseId;
    public final DiscountUpsellSheet fragment;

    @Override
    public final void onChanged(Object obj) {
        switch (this.caseId) {
            case 0:
                DiscountUpsellSheet discountUpsellSheet = this.fragment;
                Resource resource = (Resource) obj;
                int i = DiscountUpsellSheet.DEFAULT_MODE;
                Intrinsics.checkNotNullParameter(discountUpsellSheet, "this$0");
                // checkNotNull throws if the binding is gone, so the observer must only receive
                // values while the view exists.
                UpsellBottomSheetBinding upsellBottomSheetBinding = discountUpsellSheet.getBinding();
                Intrinsics.checkNotNull(upsellBottomSheetBinding);
                // Both buttons are disabled while the resource is loading, which blocks repeat
                // taps until a result arrives.
                upsellBottomSheetBinding.primaryButton.setEnabled(!resource.isLoading());
                UpsellBottomSheetBinding upsellBottomSheetBinding2 = discountUpsellSheet.getBinding();
                Intrinsics.checkNotNull(upsellBottomSheetBinding2);
                upsellBottomSheetBinding2.secondaryButton.setEnabled(!resource.isLoading());
                // A null payload only updates the buttons; nothing else runs.
                Subscription subscription = (Subscription) resource.getData();
                if (subscription != null) {
                    // An expired subscription is ignored, leaving the sheet as it is.
                    if (subscription.getHasExpired()) {
                        return;
                    }
                    // Duration 0 is Toast.LENGTH_SHORT.
                    Toast.makeText(discountUpsellSheet.requireContext(), discountUpsellSheet.getString(R.string.fragment_upsell_bottomsheet_success_message), 0).show();
                    Context requireContext = discountUpsellSheet.requireContext();
                    Intrinsics.checkNotNullExpressionValue(requireContext, "requireContext()");
                    // Schedules one TrialReminderWorker run two days later. Each emission with a
                    // non-expired subscription asks again.
                    WorkRequest.Builder<OneTimeWorkRequest.Builder, OneTimeWorkRequest> builder = new OneTimeWorkRequest.Builder(TrialReminderWorker.class);
                    Boolean bool = Boolean.FALSE;
                    Intrinsics.checkNotNullExpressionValue(bool, "DEV");
                    // The initial delay counts from enqueue, so the reminder runs no sooner than
                    // two days after this emission.
                    WorkRequest workRequest = builder.setInitialDelay(2L, TimeUnit.DAYS).build();
                    Intrinsics.checkNotNullExpressionValue(workRequest, "Builder(TrialReminderWor…\n                .build()");
                    OneTimeWorkRequest oneTimeWorkRequest = (OneTimeWorkRequest) workRequest;
                    // One reminder per user: later emissions keep the one already queued.
                    WorkManager.getInstance(requireContext).enqueueUniqueWork("TrialReminder", androidx.work.ExistingWorkPolicy.KEEP, oneTimeWorkRequest);
                    Bundle arguments = discountUpsellSheet.getArguments();
                    // Bundle.getInt returns 0 for a missing key, so 0 means no target speed; a
                    // null arguments bundle is treated the same.
                    Integer targetedSpeed = arguments == null ? null : Integer.valueOf(arguments.getInt("ARG_TARGETED_SPEED"));
                    if (targetedSpeed != null && targetedSpeed.intValue() != 0) {
                        SharedViewModel sharedViewModel = discountUpsellSheet.getSharedViewModel();
                        int speed = targetedSpeed.intValue();
                        sharedViewModel.setSpeed(speed, false);
                    }
                    // Runs after the reminder and speed change, so both are in place before
                    // proceedToHome.
                    discountUpsellSheet.proceedToHome();
                    return;
                }
                return;
            case 1:
                DiscountUpsellSheet discountUpsellSheet2 = this.fragment;
                List list = (List) obj;
                int i2 = DiscountUpsellSheet.DEFAULT_MODE;
                Intrinsics.checkNotNullParameter(discountUpsellSheet2, "this$0");
                SubscriptionViewModel subscriptionViewModel = discountUpsellSheet2.getSubscriptionViewModel();
                // Throws if the emitted list is null; otherwise the whole list goes to
                // createSubscription unchanged.
                Intrinsics.checkNotNullExpressionValue(list, "it");
                subscriptionViewModel.createSubscription(list);
                return;
            default:
                DiscountUpsellSheet discountUpsellSheet3 = this.fragment;
                String str = (String) obj;
                int i3 = DiscountUpsellSheet.DEFAULT_MODE;
                Intrinsics.checkNotNullParameter(discountUpsellSheet3, "this$0");
                UpsellBottomSheetBinding upsellBottomSheetBinding3 = discountUpsellSheet3.getBinding();
                Intrinsics.checkNotNull(upsellBottomSheetBinding3);
                // Duration -1 is Snackbar.LENGTH_SHORT; the message is anchored to the binding's
                // root view, which must still exist.
                Snackbar.make(upsellBottomSheetBinding3.getRoot(), str, -1).show();
                return;
        }
    }

    public SubscriptionObserver(DiscountUpsellSheet discountUpsellSheet, int i) {
        this.caseId = i;
        this.fragment = discountUpsellSheet;
    }
}
