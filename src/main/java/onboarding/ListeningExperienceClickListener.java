/*
 * Handles clicks on the listening-experience screen, with type choosing the action. Type 0
 * completes onboarding: it logs an analytics event, advances the onboarding step, marks onboarding
 * completed and records that the trial upsell was viewed. Types 1 and 2 open the voice and speed
 * settings through the shared view model. Any other type toggles playback, but only while the
 * engine is playing or paused.
 */
package onboarding;

import android.util.Log;
import android.view.View;

import com.amplitude.api.Amplitude;

import java.util.Collections;
import java.util.Map;

import com.belmerix.speechify2.R;
import com.belmerix.speechify2.common.tts.models.EngineState;
import com.belmerix.speechify2.screens.onboarding.ListeningExperienceFragment;
import com.belmerix.speechify2.screens.onboarding.ListeningExperienceViewModel;
import com.belmerix.speechify2.screens.payments.SubscriptionViewModel;

import org.json.JSONObject;

import kotlin.jvm.internal.Intrinsics;

import app.storage.ResourceStrings;

public final class ListeningExperienceClickListener implements View.OnClickListener {
    /**
     * Fixed at construction; 0, 1 and 2 pick their own branch, and every other value falls to the
     * playback toggle in default.
     */
    public final int type;
    public final ListeningExperienceFragment fragment;

    public ListeningExperienceClickListener(ListeningExperienceFragment listeningExperienceFragment, int type) {
        this.type = type;
        this.fragment = listeningExperienceFragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int type = this.type;
        ListeningExperienceFragment listeningExperienceFragment = this.fragment;
        switch (type) {
            case 0: {
                int initialIndex = ListeningExperienceFragment.INITIAL_INDEX;
                // Fails fast with an exception if the listener was built with a null fragment.
                Intrinsics.checkNotNullParameter(listeningExperienceFragment, "this$0");
                Map<String, Object> properties = Collections.emptyMap();
                // The event name becomes "android_onboarding_completed"; the empty map turns into
                // an empty JSON object, so the event carries no properties.
                Amplitude.getInstance().logEvent(Intrinsics.stringPlus("android_", "onboarding_completed"), new JSONObject(properties));
                Log.d("AnalyticsManagerLogging", "track: eventName: onboarding_completed, properties : " + properties + " ");
                // The step is advanced before the completed flag is set, so observers of the flag
                // see the next step already chosen.
                listeningExperienceFragment.getOnboardingViewModel().goToNextStep();
                listeningExperienceFragment.getListeningViewModel().getOnboardingCompleted().setValue(Boolean.TRUE);
                SubscriptionViewModel subscriptionViewModel = listeningExperienceFragment.getSubscriptionViewModel();
                ResourceStrings stringProvider = listeningExperienceFragment.speechSettings;
                // An unset stringProvider throws an uninitialized-property exception; the helper
                // always throws, and throw null only satisfies the compiler.
                if (stringProvider == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("stringProvider");
                    throw null;
                }
                // the third parameter takes its default (no error message)
                subscriptionViewModel.trackTrialUpsellViewed(stringProvider.getString(R.string.fragment_upsell_bottomsheet_label_try_premium_for_free), true, null);
                return;
            }
            case 1: {
                int initialIndex = ListeningExperienceFragment.INITIAL_INDEX;
                Intrinsics.checkNotNullParameter(listeningExperienceFragment, "this$0");
                listeningExperienceFragment.getSharedViewModel().showVoiceSettings();
                return;
            }
            case 2: {
                int initialIndex = ListeningExperienceFragment.INITIAL_INDEX;
                Intrinsics.checkNotNullParameter(listeningExperienceFragment, "this$0");
                listeningExperienceFragment.getSharedViewModel().showSpeedSettings();
                return;
            }
            default: {
                int initialIndex = ListeningExperienceFragment.INITIAL_INDEX;
                Intrinsics.checkNotNullParameter(listeningExperienceFragment, "this$0");
                ListeningExperienceViewModel listeningViewModel = listeningExperienceFragment.getListeningViewModel();
                // In any other engine state, such as loading, the click does nothing, so playback
                // cannot be toggled before the engine is ready.
                if (listeningViewModel.getEngineState().getValue() == EngineState.PLAYING
                        || listeningViewModel.getEngineState().getValue() == EngineState.PAUSED) {
                    listeningViewModel.togglePlayback();
                }
                return;
            }
        }
    }
}
