/*
 * Reacts to every LiveData that drives the onboarding listening-experience screen, with kind
 * routing each value to one handler. The handlers update views in fragment.binding, such as script
 * text, title, progress, highlight and buttons. They also drive ListeningExperienceViewModel for
 * playback, voice changes and speed changes, and show spotlight tutorials for the voice and speed
 * buttons. onScrollChanged and onWordBoundsChanged share fragment.startTime: a user scroll records
 * the time, and auto-scroll waits until fragment.delayMillis has passed since then. Most handlers
 * call checkNotNull on the binding, so updates must not arrive after the view is destroyed.
 */
package onboarding;

import android.text.Html;
import android.text.Layout;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.lifecycle.Observer;

import analytics.AnalyticsManager;

import bindings.ListeningExperienceBinding;

import collections.EmptyMap;
import collections.MutableCollectionUtils;

import com.belmerix.speechify2.R;
import com.belmerix.speechify2.common.tts.models.EngineState;
import com.belmerix.speechify2.common.tts.models.Voice;
import com.belmerix.speechify2.screens.onboarding.ListeningExperienceFragment;
import com.belmerix.speechify2.screens.onboarding.ListeningExperienceViewModel;
import com.belmerix.speechify2.screens.shared.SharedViewModel;
import com.google.android.material.button.MaterialButton;

import concurrency.CoroutineScope;
import concurrency.Job;

import app.billing.AppCoroutines;

import java.util.Date;

import lang.Pair;

import org.json.JSONObject;

import playback.PlaybackController;

import runtime.Intrinsics;

import scope.ViewFinder;

import app.onboarding.listening.OnboardingScript;

import spotlight.Spotlight;
import spotlight.ViewSpotlightTarget;

public final class ListeningExperienceObserver implements Observer {
    /**
     * Chooses the branch in onChanged; 0 to 15 have their own cases, and any other value treats
     * the emission as a SharedViewModel.ScreenEvent.
     */
    public final int kind;
    public final ListeningExperienceFragment fragment;

    public ListeningExperienceObserver(ListeningExperienceFragment listeningExperienceFragment, int kind) {
        this.kind = kind;
        // The switch has only a default arm, so the fragment is stored for every kind.
        switch (kind) {
            default:
                this.fragment = listeningExperienceFragment;
                return;
        }
    }

    private final void onEngineStateChanged(EngineState engineState) {
        int initialIndex = ListeningExperienceFragment.INITIAL_INDEX;
        ListeningExperienceFragment fragment = this.fragment;
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        ListeningExperienceBinding binding = fragment.binding;
        Intrinsics.checkNotNull(binding);
        // A visibility of 0 is View.VISIBLE; while the continue container is shown, engine-state
        // updates leave the player controls alone.
        int visibility = binding.continueButtonContainer.getVisibility();
        boolean isVisible = false;
        if (visibility == 0) {
            isVisible = true;
        }
        if (!isVisible) {
            boolean isLoading = engineState == EngineState.LOADING;
            ListeningExperienceBinding binding2 = fragment.binding;
            Intrinsics.checkNotNull(binding2);
            // 0 and 4 are VISIBLE and INVISIBLE, so the spinner shows only while loading and
            // otherwise keeps its layout space.
            binding2.engineLoading.setVisibility(isLoading ? 0 : 4);
            ListeningExperienceBinding binding3 = fragment.binding;
            Intrinsics.checkNotNull(binding3);
            // 8 is GONE, so the play button takes no space while loading and is VISIBLE in every
            // other state.
            binding3.playButton.setVisibility(isLoading ? 8 : 0);
            // The switch map turns the enum ordinal into a small case number; a null state becomes
            // -1 and falls through to the play icon below.
            Integer playerButtonDrawable = engineState != null ? ListeningExperienceFragment.EnumSwitchMaps.$SwitchMap$com$belmerix$speechify2$common$tts$models$EngineState[engineState.ordinal()] : -1;
            // Case 1 shows the pause icon, cases 2 and 3 leave the current icon and the continue
            // container as they are, and everything else, including -1, shows the play icon.
            if (playerButtonDrawable == 1) {
                playerButtonDrawable = R.drawable.blue_pause_button;
            } else if (playerButtonDrawable == 2 || playerButtonDrawable == 3) {
                playerButtonDrawable = null;
            } else {
                playerButtonDrawable = R.drawable.blue_play_button;
            }
            if (playerButtonDrawable != null) {
                int intValue = playerButtonDrawable.intValue();
                ListeningExperienceBinding binding4 = fragment.binding;
                Intrinsics.checkNotNull(binding4);
                binding4.playButton.setImageResource(intValue);
                ListeningExperienceBinding binding5 = fragment.binding;
                Intrinsics.checkNotNull(binding5);
                // Runs only when an icon was chosen, and hides the continue container with GONE
                // (8) so it takes no space.
                binding5.continueButtonContainer.setVisibility(8);
            }
        }
    }

    private final void onScrollChanged(Integer scrollY) {
        ListeningExperienceFragment fragment = this.fragment;
        int initialIndex = ListeningExperienceFragment.INITIAL_INDEX;
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        // Records when the user last scrolled; onWordBoundsChanged holds off auto-scroll until
        // delayMillis has passed since this moment.
        fragment.startTime = new Date().getTime();
        Pair<Integer, Integer> highlightRange = fragment.getListeningViewModel().highlightRange.getValue();
        if (highlightRange != null) {
            // Reapplies the current highlight with the new scroll offset; nothing happens before
            // the first highlight range is set.
            fragment.updateHighlight(highlightRange, scrollY);
        }
    }

    private final void onWordBoundsChanged(Pair pair) {
        Integer num = 0;
        ListeningExperienceFragment fragment = this.fragment;
        int initialIndex = ListeningExperienceFragment.INITIAL_INDEX;
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        // A (0, 0) pair is taken to mean no word, so no highlight or scroll happens for it.
        if (!Intrinsics.areEqual(pair, new Pair(num, num))) {
            ListeningExperienceBinding binding = fragment.binding;
            Intrinsics.checkNotNull(binding);
            ScrollView scrollView = binding.scrollView;
            int scrollY = scrollView.getScrollY();
            Intrinsics.checkNotNullExpressionValue(pair, "wordBounds");
            fragment.updateHighlight(pair, scrollY);
            ListeningExperienceBinding binding2 = fragment.binding;
            Intrinsics.checkNotNull(binding2);
            // Line positions exist only once the text has a layout and is not mid-layout, so
            // auto-scroll is skipped until then.
            if (!binding2.scriptText.isInLayout()) {
                ListeningExperienceBinding binding3 = fragment.binding;
                Intrinsics.checkNotNull(binding3);
                if (binding3.scriptText.getLayout() != null) {
                    ListeningExperienceBinding binding4 = fragment.binding;
                    Intrinsics.checkNotNull(binding4);
                    Layout layout = binding4.scriptText.getLayout();
                    // Converts the word's start offset into its line, then into that line's top in
                    // pixels within the text view.
                    int lineTop = layout.getLineTop(layout.getLineForOffset(((Number) pair.first).intValue()));
                    long time = new Date().getTime();
                    // Auto-scroll only when the user has not scrolled recently.
                    if (time - fragment.startTime > fragment.delayMillis) {
                        ListeningExperienceBinding binding5 = fragment.binding;
                        Intrinsics.checkNotNull(binding5);
                        ScrollView scrollView2 = binding5.scrollView;
                        ListeningExperienceBinding binding6 = fragment.binding;
                        Intrinsics.checkNotNull(binding6);
                        // Scrolls so the word's line sits a third of the way down the view. For
                        // example, lineTop 900 with height 600 scrolls to 700, while lineTop 100
                        // gives -100, which is clamped to 0.
                        scrollView2.smoothScrollTo(0, Math.max(0, lineTop - (binding6.scrollView.getHeight() / 3)));
                    }
                }
            }
        }
    }

    private final void showScriptText(String str) {
        ListeningExperienceFragment fragment = this.fragment;
        int initialIndex = ListeningExperienceFragment.INITIAL_INDEX;
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        ListeningExperienceBinding binding = fragment.binding;
        Intrinsics.checkNotNull(binding);
        // The script is parsed as HTML, so markup in the script string shows as styled text and
        // not as raw tags.
        binding.scriptText.setText(Html.fromHtml(str));
    }

    private final void showTitle(String str) {
        ListeningExperienceFragment fragment = this.fragment;
        int initialIndex = ListeningExperienceFragment.INITIAL_INDEX;
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        ListeningExperienceBinding binding = fragment.binding;
        Intrinsics.checkNotNull(binding);
        binding.titleText.setText(str);
    }

    private final void onPlaybackResumeRequested(Boolean bool) {
        ListeningExperienceFragment fragment = this.fragment;
        int initialIndex = ListeningExperienceFragment.INITIAL_INDEX;
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        // areEqual treats null like false, so only an explicit TRUE resumes playback.
        if (Intrinsics.areEqual(bool, Boolean.TRUE)) {
            fragment.getListeningViewModel().resumePlayback();
        }
    }

    private final void onVoiceSelected(SharedViewModel.VoiceSelection voiceSelection) {
        ListeningExperienceFragment fragment = this.fragment;
        int initialIndex = ListeningExperienceFragment.INITIAL_INDEX;
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        // Voice changes are applied only once onFinished is TRUE; before that the selection is
        // ignored entirely.
        if (Intrinsics.areEqual(fragment.getListeningViewModel().onFinished.getValue(), Boolean.TRUE)) {
            EmptyMap properties = EmptyMap.INSTANCE;
            AnalyticsManager.getInstance().logEvent(Intrinsics.stringPlus("android_", "onboarding_listening_experience_voice_selected"), new JSONObject(properties));
            Log.d("AnalyticsManagerLogging", "track: eventName: onboarding_listening_experience_voice_selected, properties : " + properties + " ");
            ListeningExperienceViewModel listeningViewModel = fragment.getListeningViewModel();
            Voice voiceSelected = voiceSelection.voice;
            listeningViewModel.getClass();
            Intrinsics.checkNotNullParameter(voiceSelected, "voice");
            // Playback is paused first, so the old voice stops before its audio is discarded.
            listeningViewModel.playbackController.pause();
            OnboardingScript onboardingScript = listeningViewModel.onboardingScript;
            if (onboardingScript == null) {
                Intrinsics.throwUninitializedPropertyAccessException("onboardingScript");
                throw null;
            }
            // When updateVoice returns false, nothing is reloaded and the screen resumes with the
            // existing audio; when it returns true, the audio is rebuilt below.
            if (onboardingScript.updateVoice(voiceSelected)) {
                Job playbackJob = listeningViewModel.playbackJob;
                if (playbackJob != null) {
                    // Cancels any reload or playback job still running, so it cannot write stale
                    // audio for the previous voice.
                    playbackJob.cancel(null);
                }
                listeningViewModel.activeScriptKey = voiceSelected.getDisplayName();
                // Keeps audio only for paragraphs before the current one. For example, 5 streams
                // with currentParagraphIndex 2 removes 3 and leaves 2.
                while (listeningViewModel.audioStreams.size() > listeningViewModel.currentParagraphIndex) {
                    MutableCollectionUtils.removeLast(listeningViewModel.audioStreams);
                }
                // Drops cached chunks from the current paragraph to the end of the script. For
                // example, 4 paragraphs with index 2 removes keys 2 and 3, so they are generated
                // again with the new voice.
                int index = listeningViewModel.currentParagraphIndex;
                while (true) {
                    OnboardingScript script = listeningViewModel.onboardingScript;
                    if (script == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("onboardingScript");
                        throw null;
                    }
                    if (index >= script.getParagraphs().size()) {
                        break;
                    }
                    listeningViewModel.chunksByIndex.remove(Integer.valueOf(index));
                    index++;
                }
                CoroutineScope viewModelScope = ViewFinder.getViewModelScope(listeningViewModel);
                AppCoroutines appCoroutines = AppCoroutines.INSTANCE;
                // Starts VoiceReloadBlock on the IO context in the view-model scope and stores the
                // job, so a later voice change can cancel it at the step above.
                listeningViewModel.playbackJob = kotlinx.coroutines.a_2.f(viewModelScope, AppCoroutines.ioContext(), 0, new VoiceReloadBlock(listeningViewModel, voiceSelected, null), 2, null);
                return;
            }
            listeningViewModel.onScreenResumed();
        }
    }

    private final void onSpeedSelected(SharedViewModel.SpeedSelection speedSelection) {
        ListeningExperienceFragment fragment = this.fragment;
        int initialIndex = ListeningExperienceFragment.INITIAL_INDEX;
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        // Speed changes reach the engine only while onLocked is TRUE; the speed label below is
        // updated either way.
        if (Intrinsics.areEqual(fragment.getListeningViewModel().onLocked.getValue(), Boolean.TRUE)) {
            EmptyMap properties = EmptyMap.INSTANCE;
            AnalyticsManager.getInstance().logEvent(Intrinsics.stringPlus("android_", "onboarding_listening_experience_speed_selected"), new JSONObject(properties));
            Log.d("AnalyticsManagerLogging", "track: eventName: onboarding_listening_experience_speed_selected, properties : " + properties + " ");
            ListeningExperienceViewModel listeningViewModel = fragment.getListeningViewModel();
            int wordsPerMinute = speedSelection.wordsPerMinute;
            listeningViewModel.autoAdvance = true;
            PlaybackController playbackController = listeningViewModel.playbackController;
            playbackController.wordsPerMinute = wordsPerMinute;
            // For example, 300 words per minute gives a rate of 1.5 and 100 gives 0.5. If the
            // engine rejects the rate, the value is attached to the crash report and the exception
            // is recorded, not thrown.
            try {
                // Speech rate is relative to 200 words per minute.
                playbackController.engine.setSpeechRate(wordsPerMinute / 200.0F);
            } catch (IllegalArgumentException e) {
                playbackController.crashReporter.crashlytics.setCustomKey("wpm", Integer.toString(wordsPerMinute));
                playbackController.crashReporter.recordException(e);
            }
            // Resumes whether or not the new rate was accepted.
            listeningViewModel.playbackController.resume();
        }
        fragment.updateSpeedLabel(speedSelection.wordsPerMinute);
    }

    @Override // androidx.lifecycle.Observer
    public final void onChanged(Object any) {
        int kind = this.kind;
        ListeningExperienceFragment fragment = this.fragment;
        switch (kind) {
            case 0:
                showScriptText((String) any);
                return;
            case 1: {
                Boolean bool = (Boolean) any;
                int initialIndex = ListeningExperienceFragment.INITIAL_INDEX;
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                // Only TRUE shows the container; FALSE or null leaves its current visibility
                // unchanged.
                if (Intrinsics.areEqual(bool, Boolean.TRUE)) {
                    ListeningExperienceBinding binding = fragment.binding;
                    Intrinsics.checkNotNull(binding);
                    View view = binding.continueButtonContainer;
                    Intrinsics.checkNotNullExpressionValue(view, "binding.continueButtonContainer");
                    view.setVisibility(0);
                    return;
                }
                return;
            }
            case 2:
                onEngineStateChanged((EngineState) any);
                return;
            case 3:
                showTitle((String) any);
                return;
            case 4: {
                Double progress = (Double) any;
                int initialIndex = ListeningExperienceFragment.INITIAL_INDEX;
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                ListeningExperienceBinding binding = fragment.binding;
                Intrinsics.checkNotNull(binding);
                // The cast truncates toward zero, so a progress of 42.9 sets the bar to 42.
                binding.progressBar.setProgress((int) progress.doubleValue());
                return;
            }
            case 5:
                onWordBoundsChanged((Pair) any);
                return;
            case 6: {
                Boolean bool = (Boolean) any;
                int initialIndex = ListeningExperienceFragment.INITIAL_INDEX;
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                ListeningExperienceBinding binding = fragment.binding;
                Intrinsics.checkNotNull(binding);
                View view = binding.selectVoiceButton;
                Intrinsics.checkNotNullExpressionValue(view, "binding.selectVoiceButton");
                // The emitted Boolean is not checked, so any emission shows the voice button and
                // starts its spotlight tutorial.
                view.setVisibility(0);
                ListeningExperienceBinding binding2 = fragment.binding;
                Intrinsics.checkNotNull(binding2);
                ImageButton imageButton = binding2.selectVoiceButton;
                ViewSpotlightTarget voiceTarget = new ViewSpotlightTarget(imageButton, fragment.getString(R.string.listening_experience_title_choose_a_voice), fragment.getString(R.string.listening_experience_description_choose_a_voice));
                voiceTarget.circleColorRes = R.color.black;
                voiceTarget.transparentTarget = true;
                // requireActivity throws if the fragment is not attached; the listener receives
                // the spotlight's callbacks.
                Spotlight.show(fragment.requireActivity(), voiceTarget, new VoiceSpotlightListener(fragment));
                EmptyMap properties = EmptyMap.INSTANCE;
                AnalyticsManager.getInstance().logEvent(Intrinsics.stringPlus("android_", "onboarding_listening_experience_voice_selection_shown"), new JSONObject(properties));
                Log.d("AnalyticsManagerLogging", "track: eventName: onboarding_listening_experience_voice_selection_shown, properties : " + properties + " ");
                return;
            }
            case 7: {
                Boolean bool = (Boolean) any;
                int initialIndex = ListeningExperienceFragment.INITIAL_INDEX;
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                ListeningExperienceBinding binding = fragment.binding;
                Intrinsics.checkNotNull(binding);
                View view = binding.selectSpeedButton;
                Intrinsics.checkNotNullExpressionValue(view, "binding.selectSpeedButton");
                // As with the voice button, any emission, TRUE or not, reveals the speed button
                // and shows its spotlight.
                view.setVisibility(0);
                ListeningExperienceBinding binding2 = fragment.binding;
                Intrinsics.checkNotNull(binding2);
                MaterialButton materialButton = binding2.selectSpeedButton;
                ViewSpotlightTarget speedTarget = new ViewSpotlightTarget(materialButton, fragment.getString(R.string.listening_experience_title_adjust_your_speed), fragment.getString(R.string.listening_experience_description_adjust_your_speed));
                speedTarget.circleColorRes = R.color.black;
                speedTarget.transparentTarget = true;
                Spotlight.show(fragment.requireActivity(), speedTarget, new SpeedSpotlightListener(fragment));
                EmptyMap properties = EmptyMap.INSTANCE;
                AnalyticsManager.getInstance().logEvent(Intrinsics.stringPlus("android_", "onboarding_listening_experience_speed_selection_shown"), new JSONObject(properties));
                Log.d("AnalyticsManagerLogging", "track: eventName: onboarding_listening_experience_speed_selection_shown, properties : " + properties + " ");
                return;
            }
            case 8: {
                int initialIndex = ListeningExperienceFragment.INITIAL_INDEX;
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                // Forwards each emitted voice to the shared view model; the false flag is passed
                // through unchanged.
                fragment.getSharedViewModel().selectVoice((Voice) any, false);
                return;
            }
            case 9: {
                String str = (String) any;
                int initialIndex = ListeningExperienceFragment.INITIAL_INDEX;
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                if (str != null) {
                    // 0 is Toast.LENGTH_SHORT; a null message shows no toast.
                    Toast.makeText(fragment.requireContext(), str, 0).show();
                    return;
                }
                return;
            }
            case 10:
                onScrollChanged((Integer) any);
                return;
            case 11: {
                String str = (String) any;
                int initialIndex = ListeningExperienceFragment.INITIAL_INDEX;
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                ListeningExperienceBinding binding = fragment.binding;
                Intrinsics.checkNotNull(binding);
                binding.descriptionText.setText(str);
                return;
            }
            case 12: {
                String str = (String) any;
                int initialIndex = ListeningExperienceFragment.INITIAL_INDEX;
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                ListeningExperienceBinding binding = fragment.binding;
                Intrinsics.checkNotNull(binding);
                binding.statusText.setText(str);
                return;
            }
            case 13:
                onPlaybackResumeRequested((Boolean) any);
                return;
            case 14:
                onVoiceSelected((SharedViewModel.VoiceSelection) any);
                return;
            case 15:
                onSpeedSelected((SharedViewModel.SpeedSelection) any);
                return;
            default: {
                SharedViewModel.ScreenEvent screenEvent = (SharedViewModel.ScreenEvent) any;
                int initialIndex = ListeningExperienceFragment.INITIAL_INDEX;
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                // Mapped values 1 and 2 resume the screen, 3 resumes playback, and a null event
                // (-1) or any other value does nothing.
                int mapped = screenEvent != null ? ListeningExperienceFragment.EnumSwitchMaps.$SwitchMap$com$belmerix$speechify2$screens$shared$SharedViewModel$ScreenEvent[screenEvent.ordinal()] : -1;
                if (mapped != 1 && mapped != 2) {
                    if (mapped == 3) {
                        fragment.getListeningViewModel().resumePlayback();
                        return;
                    }
                    return;
                }
                fragment.getListeningViewModel().onScreenResumed();
                return;
            }
        }
    }
}
