/*
 * Handles the two buttons of the feedback dialog with one listener class whose ratingKind, fixed
 * at construction, picks the branch, so each button needs its own instance. Both branches set the
 * dialog ViewModel's audio flag, log an Amplitude event with empty properties plus a matching
 * debug line, and then dismiss the dialog.
 */
package onboarding;

import android.content.DialogInterface;
import android.util.Log;

import org.json.JSONObject;

import com.amplitude.api.Amplitude;

import java.util.Collections;
import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

public final class RatingDialogListener implements DialogInterface.OnClickListener {
    /** 0 handles the positive rating button, any other value the negative one. */
    public final int ratingKind;
    public final FeedbackDialogFragment fragment;

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int which) {
        // The which argument is not read; ratingKind alone decides the branch.
        switch (this.ratingKind) {
            case 0:
                FeedbackDialogFragment feedbackDialogFragment = this.fragment;
                int defaultFlag = FeedbackDialogFragment.DEFAULT_FLAG;
                Intrinsics.checkNotNullParameter(feedbackDialogFragment, "this$0");
                ((OnboardingViewModelContract) feedbackDialogFragment.getViewModel()).setAudioEnabled(true);
                Map<String, Object> emptyProperties = Collections.emptyMap();
                // Concatenation yields android_onboarding_positive_rating as the event name.
                Amplitude.getInstance().logEvent(Intrinsics.stringPlus("android_", "onboarding_positive_rating"), new JSONObject(emptyProperties));
                Log.d("AnalyticsManagerLogging", "track: eventName: onboarding_positive_rating, properties : " + emptyProperties + " ");
                // Dismisses even after the host has saved its state, where dismiss() would throw
                // IllegalStateException.
                feedbackDialogFragment.dismissAllowingStateLoss();
                return;
            default:
                FeedbackDialogFragment feedbackDialogFragment2 = this.fragment;
                int defaultFlag2 = FeedbackDialogFragment.DEFAULT_FLAG;
                Intrinsics.checkNotNullParameter(feedbackDialogFragment2, "this$0");
                ((OnboardingViewModelContract) feedbackDialogFragment2.getViewModel()).setAudioEnabled(false);
                Map<String, Object> emptyProperties2 = Collections.emptyMap();
                Amplitude.getInstance().logEvent(Intrinsics.stringPlus("android_", "onboarding_negative_rating"), new JSONObject(emptyProperties2));
                Log.d("AnalyticsManagerLogging", "track: eventName: onboarding_negative_rating, properties : " + emptyProperties2 + " ");
                feedbackDialogFragment2.dismissAllowingStateLoss();
                return;
        }
    }

    public RatingDialogListener(FeedbackDialogFragment feedbackDialogFragment, int i) {
        this.ratingKind = i;
        this.fragment = feedbackDialogFragment;
    }
}
