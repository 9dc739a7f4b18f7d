package com.belmerix.speechify2.screens.onboarding

import analytics.AnalyticsManager
import android.os.Bundle
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentContainerView
import androidx.activity.viewModels
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import com.belmerix.speechify2.R
import com.belmerix.speechify2.screens.payments.SubscriptionViewModel
import com.belmerix.speechify2.screens.shared.SharedViewModel
import com.belmerix.speechify2.workers.CompleteOnboardingReminderWorker
import onboarding.HiltActivityBase
import onboarding.OnboardingObserver
import onboarding.OnboardingViewModel
import onboarding.OnboardingViewModelFactory
import app.home.SpeedSettingsDialog
import settings.VoiceSettingsBottomSheet
import storage.PreferenceWriter
import app.storage.SettingsStore
import tracking.EventLogger
import tracking.EventTracker
import java.util.concurrent.TimeUnit
import javax.inject.Inject

class OnboardingActivity : HiltActivityBase() {

    companion object {
        val TAG: String? = OnboardingActivity::class.simpleName
    }

    @Inject
    lateinit var preferences: SettingsStore

    @Inject
    lateinit var factory: OnboardingViewModelFactory

    private val viewModel by viewModels<OnboardingViewModel> { factory }
    private val subscriptionViewModel by viewModels<SubscriptionViewModel>()
    private val sharedViewModel by viewModels<SharedViewModel>()

    /**
     * Lazy, so the lookup runs only after setContentView has added the NavHostFragment; read
     * earlier, findFragmentById returns null and the cast throws.
     */
    private val navController: NavController by lazy {
        val navHostFragment = supportFragmentManager.findFragmentById(R.id.navHostFragment) as NavHostFragment
        navHostFragment.navController
    }

    /**
     * Back closes the voice sheet first, then the speed dialog, and only when neither is visible
     * falls through to normal back handling.
     */
    override fun onBackPressed() {
        if (currentSheet?.isVisible == true) {
            currentSheet?.h()
        } else if (previousSheet?.isVisible == true) {
            previousSheet?.h()
        } else {
            super.onBackPressed()
        }
    }
    fun getOnboardingViewModel(): OnboardingViewModel {
        return viewModel
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate so the activity is created in light mode from the start;
        // changing the default night mode on a created activity can make it recreate.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
        super.onCreate(savedInstanceState)
        window.statusBarColor = ContextCompat.getColor(this, R.color.catalina4)
        val rootView = layoutInflater.inflate(R.layout.activity_onboarding, null, false)
            ?: throw NullPointerException("rootView")
        // The root of activity_onboarding must be a FragmentContainerView, or this cast throws.
        setContentView(rootView as FragmentContainerView)


        val currentStep = getOnboardingViewModel().getStepCountLiveData().value
        // A step LiveData with no value yet counts as step 1.
        navigateToStep(currentStep ?: 1)

        val step = getOnboardingViewModel().getStepCountLiveData().value ?: 1
        // Logs onboarding_started only when the flow is at step 1; entering at a later step does
        // not log it again.
        if (step == 1) {
            val properties = emptyMap<String, Any>()
            EventLogger.log(
                EventTracker.track(
                    properties,
                    AnalyticsManager.getInstance(),
                    "android_" + "onboarding_started",
                    "track: eventName: ",
                    "onboarding_started"
                ),
                ", properties : ",
                properties,
                ' ',
                "AnalyticsManagerLogging"
            )
        }

        getOnboardingViewModel().getSpeechSettingsLiveData().observe(this, OnboardingObserver(this, 0))
        getOnboardingViewModel().getSelectedIndexLiveData().observe(this, OnboardingObserver(this, 1))
        subscriptionViewModel.uiState.observe(this, OnboardingObserver(this, 2))
        getOnboardingViewModel().getAudioEnabledLiveData().observe(this, OnboardingObserver(this, 3))
        getOnboardingViewModel().getLoadingLiveData().observe(this, OnboardingObserver(this, 4))
        getOnboardingViewModel().getFirstNameLiveData().observe(this, OnboardingObserver(this, 5))
        getOnboardingViewModel().getGoalsLiveData().observe(this, OnboardingObserver(this, 6))
        getOnboardingViewModel().getVoicesLiveData().observe(this, OnboardingObserver(this, 7))
        sharedViewModel.uiEvent.observe(this, OnboardingObserver(this, 8))
        sharedViewModel.uiEvent.observe(this, OnboardingObserver(this, 9))

        // The reminder is scheduled only once
        if (!preferences.preferences.getBoolean("ONBOARDING_REMINDER_NOTIFICATION_SCHEDULED", false)) {
            val workRequest = OneTimeWorkRequestBuilder<CompleteOnboardingReminderWorker>()
                .setInitialDelay(2, TimeUnit.HOURS)
                .build()

            WorkManager.getInstance(this).enqueue(workRequest)
            val store = preferences
            PreferenceWriter.put(store.preferences, "ONBOARDING_REMINDER_NOTIFICATION_SCHEDULED", true)
        }
    }

    var previousSheet: SpeedSettingsDialog? = null
    var currentSheet: VoiceSettingsBottomSheet? = null

    override fun onPause() {
        super.onPause()
        getOnboardingViewModel().resetState()
    }

    /**
     * Runs on every resume, including the first one right after onCreate.
     */
    override fun onResume() {
        super.onResume()
        getOnboardingViewModel().skipStep()
    }
    fun navigateToStep(step: Int) {
        val currentDestination = navController.currentDestination
        // A recreated activity gets back the destination its NavHostFragment restored, so this
        // check keeps the same step from being pushed again on top of it.
        if (currentDestination != null && currentDestination.id == getOnboardingViewModel().getDestinationId(step)) return

        navController.navigate(getOnboardingViewModel().mapStepIndex(step), null)
    }
}
