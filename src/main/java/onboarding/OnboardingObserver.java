/*
 * Reacts to values emitted to the onboarding screen, one Observer class serving several LiveData
 * sources picked by observerKind. Each branch casts the value to the type its source emits and
 * acts on the OnboardingActivity: launching StartReadingCoroutine, recoloring the navigation bar,
 * stepping through the flow via the onboarding ViewModel, requesting a rating, or opening and
 * releasing settings sheets. The activity's infoSheet and optionsSheet fields are shared state:
 * case 8 reuses or creates them and the default branch clears them, so a cleared sheet is rebuilt
 * on its next opening.
 */
package onboarding;

import android.content.Context;
import android.util.Log;
import android.view.Window;

import com.belmerix.speechify2.R;
import com.belmerix.speechify2.screens.onboarding.OnboardingActivity;
import com.belmerix.speechify2.screens.onboarding.OnboardingStep;
import com.belmerix.speechify2.screens.payments.SubscriptionViewModel;
import com.belmerix.speechify2.screens.shared.SharedViewModel;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import com.amplitude.api.Amplitude;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.LifecycleOwnerKt;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import app.home.SpeedSettingsDialog;
import app.home.VoiceSettingsBottomSheet;
import app.upsell.UpsellBottomSheetFragment;

public final class OnboardingObserver implements androidx.lifecycle.Observer<Object> {
    /** Selects which observed value this instance handles. */
    public final int observerKind;
    public final OnboardingActivity activity;

    /**
     * The kind must match the LiveData this instance observes, because each branch casts the value
     * to its source's type and a mismatch throws ClassCastException.
     */
    public OnboardingObserver(OnboardingActivity onboardingActivity, int i) {
        this.observerKind = i;
        this.activity = onboardingActivity;
    }

    @Override // androidx.lifecycle.Observer
    public final void onChanged(Object obj) {
        // Locals shared by all branches: inFirstSteps starts at 0, and mapped keeps -1 when a
        // settings action is null.
        int inFirstSteps = 0;
        int mapped = -1;
        switch (this.observerKind) {
            case 0:
                {
                    OnboardingActivity activity = this.activity;
                    OnboardingStep step = (OnboardingStep) obj;
                    String tag = OnboardingActivity.TAG;
                    Intrinsics.checkNotNullParameter(activity, "this$0");
                    // Skips null steps, a finished flow and the LISTENING_EXPERIENCE step; the
                    // coroutine runs in the activity's lifecycle scope, so it is cancelled when
                    // the activity is destroyed.
                    if (step != null && !activity.getOnboardingViewModel().isFinished()
                            && step != OnboardingStep.LISTENING_EXPERIENCE) {
                        BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(activity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new StartReadingCoroutine(activity, step));
                    }
                    return;
                }
            case 1:
                {
                    OnboardingActivity activity = this.activity;
                    Integer it = (Integer) obj;
                    String tag = OnboardingActivity.TAG;
                    Intrinsics.checkNotNullParameter(activity, "this$0");
                    // A null index throws NullPointerException here, before the color or step
                    // changes.
                    Intrinsics.checkNotNullExpressionValue(it, "it");
                    int intValue = it.intValue();
                    // Only indices 0 and 1 count as first steps: 1 gives muave1, while 2 or -1
                    // give catalina4.
                    if (intValue >= 0 && intValue < 2) {
                        inFirstSteps = 1;
                    }
                    activity.getWindow().setNavigationBarColor(ContextCompat.getColor(activity, inFirstSteps != 0 ? R.color.muave1 : R.color.catalina4));
                    activity.getOnboardingViewModel().setSelectedStep(it);
                    return;
                }
            case 2:
                {
                    androidx.fragment.app.FragmentActivity activity = this.activity;
                    SubscriptionViewModel.UiState state = (SubscriptionViewModel.UiState) obj;
                    String tag = OnboardingActivity.TAG;
                    Intrinsics.checkNotNullParameter(activity, "this$0");
                    // trackTrialUpsellViewed posts ErrorMessage: the prompt to show the trial upsell
                    if (state instanceof SubscriptionViewModel.UiState.ErrorMessage) {
                        // Each ErrorMessage state shows a new sheet; every other state is ignored.
                        new UpsellBottomSheetFragment().show(activity.getSupportFragmentManager(), OnboardingActivity.TAG);
                    }
                    return;
                }
            case 3:
                {
                    OnboardingActivity activity = this.activity;
                    Boolean value = (Boolean) obj;
                    String tag = OnboardingActivity.TAG;
                    Intrinsics.checkNotNullParameter(activity, "this$0");
                    // The Boolean itself is ignored; any emission moves one step forward.
                    Integer currentStep = activity.getOnboardingViewModel().getStepCountLiveData().getValue();
                    // A missing count is treated as step 1, so null gives 2 and 3 gives 4; at 6
                    // the result is 7, which fails the bound and does nothing.
                    int nextStep = (currentStep == null ? Integer.valueOf(1) : currentStep).intValue() + 1;
                    if (nextStep <= 6) {
                        // The preview plays before navigation to the next step.
                        activity.getOnboardingViewModel().playPreview();
                        activity.navigateToStep(nextStep);
                    }
                    return;
                }
            case 4:
                {
                    OnboardingActivity activity = this.activity;
                    Boolean shouldAskForRating = (Boolean) obj;
                    String tag = OnboardingActivity.TAG;
                    Intrinsics.checkNotNullParameter(activity, "this$0");
                    // A null flag throws NullPointerException here before either branch runs.
                    Intrinsics.checkNotNullExpressionValue(shouldAskForRating, "shouldAskForRating");
                    if (shouldAskForRating) {
                        Context applicationContext = activity.getApplicationContext();
                        // Prefers the application context and falls back to the activity when that
                        // is null.
                        Context context = applicationContext == null ? activity : applicationContext;
                        // Play's in-app review (without the Play Store the request fails and nothing shows)
                        ReviewManager reviewManager = ReviewManagerFactory.create(context);
                        // The review request runs asynchronously and launchReviewFlow runs only on
                        // success, so a failed request is dropped; this branch never advances the
                        // onboarding.
                        reviewManager.requestReviewFlow().addOnCompleteListener(task -> {
                            if (task.isSuccessful()) {
                                reviewManager.launchReviewFlow(activity, task.getResult());
                            }
                        });
                    } else {
                        activity.getOnboardingViewModel().advance();
                    }
                    return;
                }
            case 5:
                {
                    OnboardingActivity activity = this.activity;
                    String value = (String) obj;
                    String tag = OnboardingActivity.TAG;
                    Intrinsics.checkNotNullParameter(activity, "this$0");
                    // Any emitted string advances the flow; its content is not read.
                    activity.getOnboardingViewModel().advance();
                    return;
                }
            case 6:
                {
                    OnboardingActivity activity = this.activity;
                    List list = (List) obj;
                    String tag = OnboardingActivity.TAG;
                    Intrinsics.checkNotNullParameter(activity, "this$0");
                    // Any emitted list advances the flow; its elements are not read.
                    activity.getOnboardingViewModel().advance();
                    return;
                }
            case 7:
                {
                    OnboardingActivity activity = this.activity;
                    List list = (List) obj;
                    String tag = OnboardingActivity.TAG;
                    Intrinsics.checkNotNullParameter(activity, "this$0");
                    // The remote config flag askForRating chooses between showing the feedback
                    // dialog and advancing straight on.
                    if (FirebaseRemoteConfig.getInstance().getBoolean("askForRating")) {
                        new FeedbackDialogFragment().show(activity.getSupportFragmentManager(), OnboardingActivity.TAG);
                        Map<String, Object> emptyProperties = Collections.emptyMap();
                        // Concatenation yields the event name
                        // android_onboarding_feedback_requested, sent with an empty JSON object as
                        // its properties.
                        Amplitude.getInstance().logEvent(Intrinsics.stringPlus("android_", "onboarding_feedback_requested"), new JSONObject(emptyProperties));
                        Log.d("AnalyticsManagerLogging", "track: eventName: onboarding_feedback_requested, properties : " + emptyProperties + " ");
                    } else {
                        activity.getOnboardingViewModel().advance();
                    }
                    return;
                }
            case 8:
                {
                    OnboardingActivity activity = this.activity;
                    SharedViewModel.SettingsAction action = (SharedViewModel.SettingsAction) obj;
                    String tag = OnboardingActivity.TAG;
                    Intrinsics.checkNotNullParameter(activity, "this$0");
                    if (action != null) {
                        // The activity's switch map turns the action's ordinal into a case number.
                        mapped = OnboardingActivity.WhenMappings.actionSwitchMap[action.ordinal()];
                    }
                    // Mapped 4 opens the speed settings dialog and 5 the voice settings sheet; any
                    // other value, including -1 for a null action, does nothing.
                    if (mapped != 4) {
                        if (mapped == 5) {
                            VoiceSettingsBottomSheet optionsSheet = activity.optionsSheet;
                            // Reuses the sheet kept on the activity and creates one only when none
                            // exists, for example after the default branch cleared it.
                            if (optionsSheet == null) {
                                optionsSheet = new VoiceSettingsBottomSheet();
                            }
                            activity.optionsSheet = optionsSheet;
                            androidx.fragment.app.FragmentManager supportFragmentManager = activity.getSupportFragmentManager();
                            Intrinsics.checkNotNullExpressionValue(supportFragmentManager, "supportFragmentManager");
                            String sheetTag = OnboardingActivity.TAG;
                            // Both flags are set before show, so the sheet has them when it is
                            // displayed.
                            optionsSheet.fromOnboarding = true;
                            optionsSheet.compactMode = true;
                            optionsSheet.show(supportFragmentManager, sheetTag);
                        }
                    } else {
                        SpeedSettingsDialog infoSheet = activity.infoSheet;
                        if (infoSheet == null) {
                            infoSheet = new SpeedSettingsDialog();
                        }
                        activity.infoSheet = infoSheet;
                        infoSheet.show(activity.getSupportFragmentManager(), OnboardingActivity.TAG);
                    }
                    return;
                }
            // Any kind other than 0 to 8 lands here and treats the value as a settings action.
            default:
                {
                    OnboardingActivity activity = this.activity;
                    SharedViewModel.SettingsAction action = (SharedViewModel.SettingsAction) obj;
                    String tag = OnboardingActivity.TAG;
                    Intrinsics.checkNotNullParameter(activity, "this$0");
                    if (action != null) {
                        mapped = OnboardingActivity.WhenMappings.actionSwitchMap[action.ordinal()];
                    }
                    // Mapped 1 releases the speed dialog and 2 the voice sheet, each followed by
                    // activity.onResume(); 3 resets the ViewModel state; anything else is ignored.
                    if (mapped != 1) {
                        if (mapped != 2) {
                            if (mapped == 3) {
                                activity.getOnboardingViewModel().resetState();
                            }
                        } else {
                            // Clearing the field makes the next voice settings action in case 8
                            // build a fresh sheet.
                            activity.optionsSheet = null;
                            activity.onResume();
                        }
                    } else {
                        activity.infoSheet = null;
                        activity.onResume();
                    }
                    return;
                }
        }
    }
}
