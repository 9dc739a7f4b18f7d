/*
 * LiveData observer for UpsellBottomSheetFragment, where caseId fixes the type of each emitted
 * value: 0 a Resource holding a Subscription, 1 a List forwarded to createSubscription, 2 a String
 * shown as a Snackbar, and any other value a Boolean that shows or hides three celebrity quote
 * views. Case 0 keeps the two buttons disabled while loading and, when a valid subscription
 * arrives, shows a toast, queues a single trial reminder, applies a requested speed and calls
 * navigateAfterUpsell. Each cast throws if the observer is attached to data of another type.
 */
package app.upsell;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.lifecycle.Observer;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkRequest;

import com.belmerix.speechify2.R;
import com.belmerix.speechify2.models.Subscription;
import com.belmerix.speechify2.models.SubscriptionKt;
import com.belmerix.speechify2.screens.payments.CelebrityQuoteView;
import com.belmerix.speechify2.screens.payments.SubscriptionViewModel;
import com.belmerix.speechify2.screens.shared.SharedViewModel;
import com.belmerix.speechify2.workers.TrialReminderWorker;
import com.google.android.material.snackbar.Snackbar;

import java.util.List;
import java.util.concurrent.TimeUnit;

import app.billing.Resource;

import com.belmerix.speechify2.databinding.FragmentUpsellBottomsheetBinding;

import androidx.work.WorkManager;

import kotlin.jvm.internal.Intrinsics;

public final class UpsellObserver implements Observer {
    public final int caseId;
    public final UpsellBottomSheetFragment fragment;

    @Override
    public final void onChanged(Object obj) {
        switch (this.caseId) {
            case 0:
                UpsellBottomSheetFragment upsellBottomSheetFragment = this.fragment;
                Resource resource = (Resource) obj;
                int i = UpsellBottomSheetFragment.NO_FLAGS;
                Intrinsics.checkNotNullParameter(upsellBottomSheetFragment, "this$0");
                // _binding is cleared outside the view lifetime; checkNotNull throws then, so the
                // observer must only receive values while the view exists.
                FragmentUpsellBottomsheetBinding upsellBinding = upsellBottomSheetFragment._binding;
                Intrinsics.checkNotNull(upsellBinding);
                // Both buttons stay disabled while loading so a second tap is blocked; they
                // re-enable on any non-loading state, including one with no data.
                upsellBinding.primaryButton.setEnabled(!resource.isLoading());
                FragmentUpsellBottomsheetBinding upsellBinding2 = upsellBottomSheetFragment._binding;
                Intrinsics.checkNotNull(upsellBinding2);
                upsellBinding2.secondaryButton.setEnabled(!resource.isLoading());
                Subscription subscription = (Subscription) resource.getData();
                // Validity is judged by SubscriptionKt.isValid; a null or invalid payload leaves
                // the sheet as it is after the button update.
                if (subscription != null && SubscriptionKt.isValid(subscription)) {
                    // Duration 0 is Toast.LENGTH_SHORT.
                    Toast.makeText(upsellBottomSheetFragment.requireContext(), upsellBottomSheetFragment.getString(R.string.fragment_upsell_bottomsheet_success_message), 0).show();
                    // requireContext throws if the fragment is detached, so a late emission after
                    // detachment fails here.
                    Context requireContext = upsellBottomSheetFragment.requireContext();
                    Intrinsics.checkNotNullExpressionValue(requireContext, "requireContext()");
                    // The initial delay counts from enqueue, so the reminder runs no sooner than
                    // two days after this emission.
                    WorkRequest.Builder<OneTimeWorkRequest.Builder, OneTimeWorkRequest> builder = new OneTimeWorkRequest.Builder(TrialReminderWorker.class);
                    Boolean bool = Boolean.FALSE;
                    Intrinsics.checkNotNullExpressionValue(bool, "DEV");
                    // Schedules one TrialReminderWorker run two days later. Each emission with a
                    // valid subscription asks again.
                    WorkRequest workRequest = builder.setInitialDelay(2L, TimeUnit.DAYS).build();
                    Intrinsics.checkNotNullExpressionValue(workRequest, "Builder(TrialReminderWor…\n                .build()");
                    OneTimeWorkRequest oneTimeWorkRequest = (OneTimeWorkRequest) workRequest;
                    // One reminder per user: later emissions keep the one already queued.
                    WorkManager.getInstance(requireContext).enqueueUniqueWork("TrialReminder", androidx.work.ExistingWorkPolicy.KEEP, oneTimeWorkRequest);
                    Bundle arguments = upsellBottomSheetFragment.getArguments();
                    // Bundle.getInt gives 0 for a missing key, so 0 and a null bundle both mean no
                    // target speed; any other value, for example 2, is passed to setSpeed.
                    Integer targetedSpeed = arguments == null ? null : Integer.valueOf(arguments.getInt("ARG_TARGETED_SPEED"));
                    if (targetedSpeed != null && targetedSpeed.intValue() != 0) {
                        SharedViewModel sharedViewModel = upsellBottomSheetFragment.getSharedViewModel();
                        int speed = targetedSpeed.intValue();
                        sharedViewModel.setSpeed(speed, false);
                    }
                    // Navigation comes last, after the reminder and speed change, so both are in
                    // place before the fragment moves on.
                    upsellBottomSheetFragment.navigateAfterUpsell();
                    return;
                }
                return;
            case 1:
                UpsellBottomSheetFragment upsellBottomSheetFragment2 = this.fragment;
                List list = (List) obj;
                int i2 = UpsellBottomSheetFragment.NO_FLAGS;
                Intrinsics.checkNotNullParameter(upsellBottomSheetFragment2, "this$0");
                SubscriptionViewModel subscriptionViewModel = upsellBottomSheetFragment2.getSubscriptionViewModel();
                // Throws if the emitted list is null; the list is passed whole to
                // createSubscription.
                Intrinsics.checkNotNullExpressionValue(list, "it");
                subscriptionViewModel.createSubscription(list);
                return;
            case 2:
                UpsellBottomSheetFragment upsellBottomSheetFragment3 = this.fragment;
                String str = (String) obj;
                int i3 = UpsellBottomSheetFragment.NO_FLAGS;
                Intrinsics.checkNotNullParameter(upsellBottomSheetFragment3, "this$0");
                FragmentUpsellBottomsheetBinding upsellBinding3 = upsellBottomSheetFragment3._binding;
                Intrinsics.checkNotNull(upsellBinding3);
                // Duration -1 is Snackbar.LENGTH_SHORT.
                Snackbar.make(upsellBinding3.getRoot(), str, -1).show();
                return;
            // Any caseId above 2 expects a Boolean.
            default:
                UpsellBottomSheetFragment upsellBottomSheetFragment4 = this.fragment;
                Boolean bool2 = (Boolean) obj;
                int i4 = UpsellBottomSheetFragment.NO_FLAGS;
                Intrinsics.checkNotNullParameter(upsellBottomSheetFragment4, "this$0");
                // A null Boolean leaves all three quote views as they are.
                if (bool2 != null) {
                    boolean visible = bool2.booleanValue();
                    FragmentUpsellBottomsheetBinding upsellBinding4 = upsellBottomSheetFragment4._binding;
                    Intrinsics.checkNotNull(upsellBinding4);
                    CelebrityQuoteView celebrityQuoteView = upsellBinding4.celebrityQuotes1;
                    Intrinsics.checkNotNullExpressionValue(celebrityQuoteView, "binding.celebrityQuotes1");
                    // true shows each quote view and false removes it from layout with GONE; the
                    // third uses the inverted test but gives the same result.
                    celebrityQuoteView.setVisibility(visible ? View.VISIBLE : View.GONE);
                    FragmentUpsellBottomsheetBinding upsellBinding5 = upsellBottomSheetFragment4._binding;
                    Intrinsics.checkNotNull(upsellBinding5);
                    CelebrityQuoteView celebrityQuoteView2 = upsellBinding5.celebrityQuotes2;
                    Intrinsics.checkNotNullExpressionValue(celebrityQuoteView2, "binding.celebrityQuotes2");
                    celebrityQuoteView2.setVisibility(visible ? View.VISIBLE : View.GONE);
                    FragmentUpsellBottomsheetBinding upsellBinding6 = upsellBottomSheetFragment4._binding;
                    Intrinsics.checkNotNull(upsellBinding6);
                    CelebrityQuoteView celebrityQuoteView3 = upsellBinding6.celebrityQuotes3;
                    Intrinsics.checkNotNullExpressionValue(celebrityQuoteView3, "binding.celebrityQuotes3");
                    celebrityQuoteView3.setVisibility(!visible ? View.GONE : View.VISIBLE);
                    return;
                }
                return;
        }
    }

    /**
     * caseId is fixed at construction, so one instance always handles one kind of value.
     */
    public UpsellObserver(UpsellBottomSheetFragment upsellBottomSheetFragment, int i) {
        this.caseId = i;
        this.fragment = upsellBottomSheetFragment;
    }
}
