package com.belmerix.speechify2.screens.onboarding

import android.app.Application
import android.speech.tts.TextToSpeech
import app.speech.SpeechPlayer
import app.speech.TtsInitListener
import app.storage.SettingsStore
import com.appsflyer.AppsFlyerLib
import com.google.firebase.remoteconfig.FirebaseRemoteConfig

/**
 * The onboarding of the remote "name_first_onboarding" variant, picked by OnboardingViewModelFactory;
 * it also holds the device text-to-speech engine and its init listener.
 */
class NameFirstOnboardingViewModel(
    application: Application,
    preferences: SettingsStore,
    appsFlyerLib: AppsFlyerLib,
    simpleTTSEngine: SpeechPlayer,
    onboardingPreferences: OnboardingPreferences,
    firebaseRemoteConfig: FirebaseRemoteConfig,
    val textToSpeech: TextToSpeech,
    val ttsInitListener: TtsInitListener,
) : OnboardingViewModel(
    application,
    preferences,
    appsFlyerLib,
    simpleTTSEngine,
    onboardingPreferences,
    firebaseRemoteConfig,
)
