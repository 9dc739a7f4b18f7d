package onboarding;

import android.content.Context;
import android.util.Log;
import android.view.Window;

import com.belmerix.speechify2.R;
import com.belmerix.speechify2.screens.onboarding.OnboardingActivity;
import com.belmerix.speechify2.screens.onboarding.OnboardingStep;
import com.belmerix.speechify2.screens.payments.SubscriptionViewModel;
import com.belmerix.speechify2.screens.shared.SharedViewModel;
import com.google.android.play.core.review.ReviewException;

import java.util.List;

import org.json.JSONObject;

import analytics.AnalyticsManager;
import callbacks.ReviewFlowListener;
import colors.ThemeColors;
import coroutines.CoroutineDispatchers;
import events.AnalyticsEvent;
import logging.PlayLogger;
import prefs.PreferenceStore;
import remote.RequestReviewCall;
import review.ReviewClient;
import review.ReviewService;
import runtime.Intrinsics;
import scopes.LifecycleScopes;
import sheets.InfoSheet;
import sheets.OptionsSheet;
import subscription.SubscriptionPromptDialog;
import tasks.Task;
import tasks.TaskSource;
import util.LazyKt;

/**
 * A single observer class serves several observed values. observerKind picks the branch, and obj
 * must have that branch's type: 0 is OnboardingStep, 1 Integer, 2 UiState, 3 and 4 Boolean, 5
 * String, 6 and 7 List, and 8 or more SharedViewModel.Action. A mismatch throws
 * ClassCastException.
 */
public final class OnboardingObserver implements androidx.lifecycle.f0_2 {
    /** Selects which observed value this instance handles. */
    public final int observerKind;
    public final OnboardingActivity activity;

    public OnboardingObserver(OnboardingActivity onboardingActivity, int i) {
        this.observerKind = i;
        this.activity = onboardingActivity;
    }

    @Override // androidx.lifecycle.f0_2
    public final void a(Object obj) {
        // mapped stays -1 for a null action. -1 matches no branch in case 8 or the default case,
        // so a null action does nothing.
        int inFirstSteps = 0;
        int mapped = -1;
        switch (this.observerKind) {
            case 0:
                {
                    OnboardingActivity activity = this.activity;
                    OnboardingStep step = (OnboardingStep) obj;
                    String tag = OnboardingActivity.TAG;
                    Intrinsics.checkNotNullParameter(activity, "this$0");
                    // Nothing is launched for a null step, after onboarding has finished, or for
                    // LISTENING_EXPERIENCE.
                    if (step != null && !activity.getOnboardingViewModel().isFinished()
                            && step != OnboardingStep.LISTENING_EXPERIENCE) {
                        kotlinx.coroutines.a_2.f(LifecycleScopes.scopeOf(activity), CoroutineDispatchers.LAUNCH_CONTEXT, 0, new OnboardingStepBlock(activity, step, null), 2, null);
                    }
                    return;
                }
            case 1:
                {
                    OnboardingActivity activity = this.activity;
                    Integer it = (Integer) obj;
                    String tag = OnboardingActivity.TAG;
                    Intrinsics.checkNotNullParameter(activity, "this$0");
                    Intrinsics.checkNotNullExpressionValue(it, "it");
                    int intValue = it.intValue();
                    // Steps 0 and 1 give the navigation bar muave1. Any other value, negatives
                    // included, gives catalina4. For example, 1 gives muave1 and 2 gives
                    // catalina4.
                    if (intValue >= 0 && intValue < 2) {
                        inFirstSteps = 1;
                    }
                    Object lock = ThemeColors.LOCK;
                    activity.getWindow().setNavigationBarColor(ThemeColors.ColorResolver.resolve(activity, inFirstSteps != 0 ? R.color.muave1 : R.color.catalina4));
                    // The bar colour is set before the view model learns the new step.
                    activity.getOnboardingViewModel().setSelectedStep(it);
                    return;
                }
            case 2:
                {
                    androidx.fragment.app.q_2 activity = this.activity;
                    SubscriptionViewModel.UiState state = (SubscriptionViewModel.UiState) obj;
                    String tag = OnboardingActivity.TAG;
                    Intrinsics.checkNotNullParameter(activity, "this$0");
                    if (state instanceof SubscriptionViewModel.UiState.Prompt) {
                        new SubscriptionPromptDialog().q(activity.getSupportFragmentManager(), OnboardingActivity.TAG);
                    }
                    return;
                }
            case 3:
                {
                    OnboardingActivity activity = this.activity;
                    Boolean value = (Boolean) obj;
                    String tag = OnboardingActivity.TAG;
                    Intrinsics.checkNotNullParameter(activity, "this$0");
                    // The Boolean value is ignored. A missing current step counts as 1, so the
                    // next step is 2. Step 5 moves to 6, while step 6 stays put because 7 exceeds
                    // the limit of 6.
                    Integer currentStep = (Integer) activity.getOnboardingViewModel().getCurrentStep().d();
                    int nextStep = (currentStep == null ? Integer.valueOf(1) : currentStep).intValue() + 1;
                    if (nextStep <= 6) {
                        activity.getOnboardingViewModel().onStepFinished();
                        activity.goToStep(nextStep);
                    }
                    return;
                }
            case 4:
                {
                    OnboardingActivity activity = this.activity;
                    Boolean shouldAskForRating = (Boolean) obj;
                    String tag = OnboardingActivity.TAG;
                    Intrinsics.checkNotNullParameter(activity, "this$0");
                    // A null value fails this check before it is unboxed in the if below.
                    Intrinsics.checkNotNullExpressionValue(shouldAskForRating, "shouldAskForRating");
                    if (shouldAskForRating) {
                        Context applicationContext = activity.getApplicationContext();
                        // Falls back to the activity itself when no application context is
                        // available.
                        Context context = applicationContext == null ? activity : applicationContext;
                        ReviewClient reviewClient = new ReviewClient(new ReviewService(context));
                        ReviewService service = (ReviewService) reviewClient.service;
                        PlayLogger logger = ReviewService.LOGGER;
                        logger.info("requestInAppReview (%s)", service.packageName);
                        Task task;
                        // With no service connection, the store-missing error is logged and the
                        // task is built from ReviewException(-1). Both paths attach the same
                        // completion listener.
                        if (service.connection == null) {
                            logger.error("Play Store app is either not installed or not the official version");
                            task = com.google.android.play.core.tasks.a_2.b(new ReviewException(-1));
                        } else {
                            TaskSource source = new TaskSource<>();
                            service.connection.execute(new RequestReviewCall(service, source, source), source);
                            task = source.task;
                        }
                        task.addOnCompleteListener(new ReviewFlowListener(reviewClient, activity));
                    } else {
                        // Without a rating request, onboarding simply advances.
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
                    // Cases 5 and 6 ignore the emitted value. Any emission advances onboarding.
                    activity.getOnboardingViewModel().advance();
                    return;
                }
            case 6:
                {
                    OnboardingActivity activity = this.activity;
                    List list = (List) obj;
                    String tag = OnboardingActivity.TAG;
                    Intrinsics.checkNotNullParameter(activity, "this$0");
                    activity.getOnboardingViewModel().advance();
                    return;
                }
            case 7:
                {
                    OnboardingActivity activity = this.activity;
                    List list = (List) obj;
                    String tag = OnboardingActivity.TAG;
                    Intrinsics.checkNotNullParameter(activity, "this$0");
                    // The "askForRating" config flag chooses between showing the feedback dialog
                    // and tracking it, or advancing directly.
                    if (LazyKt.configOf(PreferenceStore.INSTANCE).getBoolean("askForRating")) {
                        new FeedbackDialogFragment().q(activity.getSupportFragmentManager(), OnboardingActivity.TAG);
                        AnalyticsEvent emptyProperties = AnalyticsEvent.EMPTY_PROPERTIES;
                        AnalyticsManager.getInstance().track(Intrinsics.stringPlus("android_", "onboarding_feedback_requested"), new JSONObject(emptyProperties));
                        Log.d("AnalyticsManagerLogging", "track: eventName: onboarding_feedback_requested, properties : " + emptyProperties + " ");
                    } else {
                        activity.getOnboardingViewModel().advance();
                    }
                    return;
                }
            case 8:
                {
                    OnboardingActivity activity = this.activity;
                    SharedViewModel.Action action = (SharedViewModel.Action) obj;
                    String tag = OnboardingActivity.TAG;
                    Intrinsics.checkNotNullParameter(activity, "this$0");
                    if (action != null) {
                        // The switch map is indexed by the action's ordinal. Here, 4 handles the
                        // info sheet, 5 the options sheet, and any other value does nothing.
                        mapped = OnboardingActivity.WhenMappings.actionSwitchMap[action.ordinal()];
                    }
                    if (mapped != 4) {
                        if (mapped == 5) {
                            // Sheets are kept in activity fields and created only when absent, so
                            // repeated actions reuse one instance.
                            OptionsSheet optionsSheet = activity.optionsSheet;
                            if (optionsSheet == null) {
                                optionsSheet = new OptionsSheet();
                            }
                            activity.optionsSheet = optionsSheet;
                            androidx.fragment.app.y_2 supportFragmentManager = activity.getSupportFragmentManager();
                            Intrinsics.checkNotNullExpressionValue(supportFragmentManager, "supportFragmentManager");
                            String sheetTag = OnboardingActivity.TAG;
                            // Both flags are set on every pass, before the q call, whether the
                            // sheet is new or reused.
                            optionsSheet.fromOnboarding = true;
                            optionsSheet.compactMode = true;
                            optionsSheet.q(supportFragmentManager, sheetTag);
                        }
                    } else {
                        InfoSheet infoSheet = activity.infoSheet;
                        if (infoSheet == null) {
                            infoSheet = new InfoSheet();
                        }
                        activity.infoSheet = infoSheet;
                        infoSheet.q(activity.getSupportFragmentManager(), OnboardingActivity.TAG);
                    }
                    return;
                }
            default:
                {
                    OnboardingActivity activity = this.activity;
                    SharedViewModel.Action action = (SharedViewModel.Action) obj;
                    String tag = OnboardingActivity.TAG;
                    Intrinsics.checkNotNullParameter(activity, "this$0");
                    if (action != null) {
                        mapped = OnboardingActivity.WhenMappings.actionSwitchMap[action.ordinal()];
                    }
                    // 1 and 2 drop the cached info or options sheet, so case 8 builds a fresh one
                    // next time, and then call onResume. 3 resets the onboarding state. Other
                    // values and null do nothing.
                    if (mapped != 1) {
                        if (mapped != 2) {
                            if (mapped == 3) {
                                activity.getOnboardingViewModel().resetState();
                            }
                        } else {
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
