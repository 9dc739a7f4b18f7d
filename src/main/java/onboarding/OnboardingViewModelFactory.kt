/*
 * Builds the onboarding view model for a saved-state owner. It picks one of two implementations
 * from a remote config check made on every create call. Both implementations receive the same six
 * shared services in the same order. Only the name-first variant also gets the TextToSpeech
 * instance and the TtsInitListener.
 */
package onboarding

import android.app.Application
import android.os.Bundle
import android.speech.tts.TextToSpeech
import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import app.encoding.TransportUtils
import app.speech.SpeechPlayer
import app.speech.TtsInitListener
import app.storage.SettingsStore
import androidx.savedstate.SavedStateRegistryOwner
import com.appsflyer.AppsFlyerLib
import com.belmerix.speechify2.screens.onboarding.NameFirstOnboardingViewModel
import com.belmerix.speechify2.screens.onboarding.OnboardingPreferences
import com.belmerix.speechify2.screens.onboarding.OnboardingViewModel
import com.google.firebase.remoteconfig.FirebaseRemoteConfig

class OnboardingViewModelFactory(
    owner: SavedStateRegistryOwner,
    defaultArgs: Bundle?,
    private val application: Application,
    private val remoteConfig: FirebaseRemoteConfig,
    private val preferences: SettingsStore,
    private val appsFlyer: AppsFlyerLib,
    private val engineRepository: SpeechPlayer,
    private val onboardingConfig: OnboardingPreferences,
    private val textToSpeech: TextToSpeech,
    private val ttsRepository: TtsInitListener,
) : AbstractSavedStateViewModelFactory(owner, defaultArgs) {
    /**
     * key, modelClass and the SavedStateHandle go unused, so the choice rests only on remote
     * config, and neither view model receives the saved state.
     */
    override fun <T : ViewModel> create(
        key: String,
        modelClass: Class<T>,
        handle: SavedStateHandle,
    ): T =
        if (TransportUtils.isNameFirstOnboarding(remoteConfig)) {
            NameFirstOnboardingViewModel(
                application,
                preferences,
                appsFlyer,
                engineRepository,
                onboardingConfig,
                remoteConfig,
                textToSpeech,
                ttsRepository,
            ) as T
        } else {
            OnboardingViewModel(
                application,
                preferences,
                appsFlyer,
                engineRepository,
                onboardingConfig,
                remoteConfig,
            ) as T
        }
}
