/*
 * Observes several LiveData sources on the welcome screen, with kind choosing how the emitted
 * value is handled. Kind 0 shows the current intro step's first text with bold spans. Kind 1
 * rebuilds that text with the word and sentence highlight ranges it receives. Kind 2 watches the
 * speech engine and, once intro playback ends, finishes the intro and advances. Any other kind
 * recomputes the continue button's visibility from the view model. Every branch except 2 writes to
 * fragment.binding, so it must only fire while the fragment's view exists.
 */
package onboarding;

import android.content.Context;
import android.text.SpannableString;
import android.view.View;

import androidx.lifecycle.Observer;

import kotlin.collections.CollectionsKt;

import com.belmerix.speechify2.R;
import com.belmerix.speechify2.common.tts.models.EngineState;
import com.belmerix.speechify2.screens.onboarding.OnboardingStep;
import com.belmerix.speechify2.screens.onboarding.WelcomeFragment;

import kotlin.Pair;

import com.belmerix.speechify2.databinding.FragmentWelcomeBinding;

import kotlin.jvm.internal.Intrinsics;

import app.text.TextHelpers;

public final class WelcomeObserver implements Observer {
    /**
     * Set by the constructor; 0, 1 and 2 have their own branches, and any other value goes to the
     * continue-button branch.
     */
    public final int kind;
    public final WelcomeFragment fragment;

    @Override // androidx.lifecycle.Observer
    public final void onChanged(Object any) {
        int visibility;
        WelcomeFragment fragment = this.fragment;
        switch (this.kind) {
            case 0: {
                OnboardingStep onboardingStep = (OnboardingStep) any;
                int defaultValue = WelcomeFragment.DEFAULT_VALUE;
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                // Null or non-intro steps are ignored, so the message text keeps whatever it last
                // showed.
                if (onboardingStep != null && onboardingStep.isIntro()) {
                    // Only the first text resource id is used; Kotlin's first throws
                    // NoSuchElementException if the step has no text resources.
                    SpannableString spannableString = new SpannableString(fragment.getResources().getString(((Number) CollectionsKt.first(onboardingStep.getTextResourceIds())).intValue()));
                    fragment.applyBoldSpan(spannableString);
                    FragmentWelcomeBinding binding = fragment.binding;
                    // checkNotNull throws if the view has already been destroyed and binding
                    // cleared.
                    Intrinsics.checkNotNull(binding);
                    binding.messageText.setText(spannableString);
                    return;
                }
                return;
            }
            case 1: {
                Pair pair = (Pair) any;
                int defaultValue = WelcomeFragment.DEFAULT_VALUE;
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                // The step comes from the view model, not from the emitted value, which carries
                // only the highlight ranges.
                OnboardingStep step = (OnboardingStep) fragment.getViewModel().getCurrentStep().getValue();
                if (step != null && step.isIntro()) {
                    String string = fragment.getResources().getString(((Number) CollectionsKt.first(step.getTextResourceIds())).intValue());
                    Intrinsics.checkNotNullExpressionValue(string, "resources.getString(onbo\u2026tentResourceList.first())");
                    Context requireContext = fragment.requireContext();
                    Intrinsics.checkNotNullExpressionValue(requireContext, "requireContext()");
                    // The emitted pair's first and second are each cast to Pair and passed as the
                    // two highlight ranges, with the two colour resources for the highlight.
                    SpannableString highlightWordAndSentence = TextHelpers.highlightWordAndSentence(string, requireContext, (Pair) pair.getFirst(), (Pair) pair.getSecond(), false, R.color.muave3, R.color.electric250, 8);
                    // Bold is applied after highlighting, so the returned spannable carries both
                    // kinds of span before it is shown.
                    fragment.applyBoldSpan(highlightWordAndSentence);
                    FragmentWelcomeBinding binding = fragment.binding;
                    Intrinsics.checkNotNull(binding);
                    binding.messageText.setText(highlightWordAndSentence);
                    return;
                }
                return;
            }
            case 2: {
                EngineState engineState = (EngineState) any;
                int defaultValue = WelcomeFragment.DEFAULT_VALUE;
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                OnboardingStep step = (OnboardingStep) fragment.getViewModel().getCurrentStep().getValue();
                // Returns unless both hold: the step is null or an intro step, and the engine has
                // ENDED. For example, intro plus ENDED advances, intro plus PLAYING returns, and a
                // non-intro step always returns.
                if (((step == null || step.isIntro()) ? false : true) || engineState != EngineState.ENDED) {
                    return;
                }
                // The intro is finished before the step advances, so the next step is chosen with
                // the intro already marked done.
                fragment.getViewModel().finishIntro();
                fragment.getViewModel().goToNextStep();
                return;
            }
            default: {
                Boolean bool = (Boolean) any;
                int defaultValue = WelcomeFragment.DEFAULT_VALUE;
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                FragmentWelcomeBinding binding = fragment.binding;
                Intrinsics.checkNotNull(binding);
                // The emitted Boolean is not read; visibility comes only from
                // shouldHideContinueButton.
                View materialButton = binding.continueButton;
                Intrinsics.checkNotNullExpressionValue(materialButton, "binding.continueButton");
                // INVISIBLE keeps the button's layout space.
                if (fragment.getViewModel().shouldHideContinueButton()) {
                    visibility = View.INVISIBLE;
                } else {
                    visibility = View.VISIBLE;
                }
                materialButton.setVisibility(visibility);
                return;
            }
        }
    }

    /**
     * Each instance is bound to one fragment and one kind for its whole life.
     */
    public WelcomeObserver(WelcomeFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }
}
