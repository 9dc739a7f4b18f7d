/*
 * Hosts the onboarding flow: a navigation host shows one screen per step, and OnboardingViewModel
 * decides which step is shown and when it advances. onCreate sets up the host and shows the stored
 * step, or step 1 if none is stored. It then subscribes to the view model's LiveData, whose
 * emissions narrate, recolour the navigation bar, ask for feedback or a Play review, and call
 * advance. Subscription and shared-settings LiveData feed OnboardingObserver, which keeps the
 * speed dialog and the voice sheet in infoSheet and optionsSheet. A reminder worker is queued
 * once, guarded by a preference flag.
 */
package com.belmerix.speechify2.screens.onboarding

import app.camera.AnalyticsLogger
import app.camera.LogUtils
import com.amplitude.api.Amplitude
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer
import com.belmerix.speechify2.common.tts.models.EngineState
import com.google.android.play.core.review.ReviewManagerFactory
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import onboarding.FeedbackDialogFragment
import onboarding.StartReadingCoroutine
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
import com.belmerix.speechify2.workers.CompleteOnboardingReminderWorker
import onboarding.HiltActivityBase
import onboarding.OnboardingObserver
import app.home.SpeedSettingsDialog
import app.home.VoiceSettingsBottomSheet
import com.belmerix.speechify2.screens.payments.SubscriptionViewModel
import com.belmerix.speechify2.screens.shared.SharedViewModel
import onboarding.OnboardingViewModelFactory
import app.storage.SettingsStore
import java.util.concurrent.TimeUnit
import javax.inject.Inject

class OnboardingActivity : HiltActivityBase() {

    companion object {
        /**
         * Also used as the fragment tag when the feedback dialog is shown.
         */
        @JvmField
        val TAG: String? = OnboardingActivity::class.simpleName
    }

    @Inject
    lateinit var preferences: SettingsStore

    @Inject
    lateinit var factory: OnboardingViewModelFactory

    /**
     * Scoped to this activity and built by the injected factory, so fragments that use
     * activityViewModels with the same factory, such as ReadingGoalsFragment, get this same
     * instance.
     */
    private val viewModel by viewModels<OnboardingViewModel> { factory }

    /** The trial upsell's prompt (OnboardingObserver kind 2) and the voice and speed sheets (kinds 8 and 9). */
    private val subscriptionViewModel by viewModels<SubscriptionViewModel>()
    private val sharedViewModel by viewModels<SharedViewModel>()

    /**
     * OnboardingObserver's numbers for the settings actions: kind 8 shows the speed dialog (4) or the
     * voice sheet (5); kind 9 forgets a dismissed one (1, 2) or pauses the narration (3).
     */
    object WhenMappings {
        // Sized by the enum's count, so any action that isn't listed keeps 0, a number none of the
        // listed cases use.
        @JvmField
        val actionSwitchMap = IntArray(SharedViewModel.SettingsAction.values().size).also {
            it[SharedViewModel.SettingsAction.DISMISS_SPEED_SETTINGS.ordinal] = 1
            it[SharedViewModel.SettingsAction.DISMISS_VOICE_SETTINGS.ordinal] = 2
            it[SharedViewModel.SettingsAction.REQUEST_PAUSE.ordinal] = 3
            it[SharedViewModel.SettingsAction.SHOW_SPEED_SETTINGS.ordinal] = 4
            it[SharedViewModel.SettingsAction.SHOW_VOICE_SETTINGS.ordinal] = 5
        }
    }

    /**
     * Resolved on first use; the host fragment exists only after setContentView, so reading this
     * any earlier would fail the cast on a null lookup.
     */
    private val navController: NavController by lazy {
        val navHostFragment = supportFragmentManager.findFragmentById(R.id.navHostFragment) as NavHostFragment
        navHostFragment.navController
    }

    /**
     * Voice sheet first, then speed dialog: one press closes only one visible sheet, and default
     * back handling runs only when neither is visible.
     */
    override fun onBackPressed() {
        if (currentSheet?.isVisible == true) {
            currentSheet?.dismiss()
        } else if (previousSheet?.isVisible == true) {
            previousSheet?.dismiss()
        } else {
            super.onBackPressed()
        }
    }
    fun getOnboardingViewModel(): OnboardingViewModel {
        return viewModel
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before super.onCreate, so the activity is created with the light configuration; the
        // setting is the process-wide default.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
        super.onCreate(savedInstanceState)
        window.statusBarColor = ContextCompat.getColor(this, R.color.catalina4)
        // Inflated without a parent; the layout's root is itself the FragmentContainerView that
        // holds the nav host, hence the cast.
        val rootView = layoutInflater.inflate(R.layout.activity_onboarding, null, false)
            ?: throw NullPointerException("rootView")
        setContentView(rootView as FragmentContainerView)


        val currentStep = getOnboardingViewModel().stepCountLiveData.value
        navigateToStep(currentStep ?: 1)

        val step = getOnboardingViewModel().stepCountLiveData.value ?: 1
        // Only a start at step 1 is logged, so an activity recreated on a later step records no
        // second start.
        if (step == 1) {
            val properties = emptyMap<String, Any>()
            LogUtils.appendAndLog(
                AnalyticsLogger.logEventAndAppend(
                    properties,
                    Amplitude.getInstance(),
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

        // What onboarding.OnboardingObserver does for these kinds (it stays out of the build with
        // the subscription, shared-settings and sheet classes its other kinds name).
        getOnboardingViewModel().speechSettingsLiveData.observe(this) { step ->
            // kind 0: narrate the step half a second after it shows
            if (step != null && getOnboardingViewModel().isFinished && step != OnboardingStep.LISTENING_EXPERIENCE) {
                // Launched in lifecycleScope, so narration still pending when the activity is
                // destroyed is cancelled.
                lifecycleScope.launch { StartReadingCoroutine(this@OnboardingActivity, step)(this) }
            }
        }
        // Recolours before navigating: steps 0 and 1 get muave1 and every other step gets
        // catalina4, so step 3 gives catalina4.
        getOnboardingViewModel().selectedIndexLiveData.observe(this) { step ->
            // kind 1: navigation bar colour, analytics; the step's screen is shown
            window.navigationBarColor = ContextCompat.getColor(this, if (step in 0..1) R.color.muave1 else R.color.catalina4)
            getOnboardingViewModel().setSelectedStep(step)
            navigateToStep(step)
        }
        getOnboardingViewModel().audioEnabledLiveData.observe(this, Observer { positive ->
            // kind 3: the feedback dialog was answered; a happy user is asked for a Play review
            if (positive == true) {
                // The review request is asynchronous and the flow launches only on success;
                // advance below runs at once either way, and also for false or null answers.
                val reviewManager = ReviewManagerFactory.create(applicationContext)
                reviewManager.requestReviewFlow().addOnCompleteListener { task ->
                    if (task.isSuccessful) reviewManager.launchReviewFlow(this, task.result)
                }
            }
            getOnboardingViewModel().advance()
        })
        // kinds 5 and 6: a name or goals were given
        getOnboardingViewModel().firstNameLiveData.observe(this) { getOnboardingViewModel().advance() }
        getOnboardingViewModel().goalsLiveData.observe(this) { getOnboardingViewModel().advance() }
        // When askForRating is true this observer doesn't advance; the dialog's answer reaches the
        // audioEnabledLiveData observer above, which does.
        getOnboardingViewModel().voicesLiveData.observe(this) {
            // kind 7: reading materials were given; the feedback dialog when remote config asks
            if (com.google.firebase.remoteconfig.FirebaseRemoteConfig.getInstance().getBoolean("askForRating")) {
                FeedbackDialogFragment().show(supportFragmentManager, TAG)
                val emptyProperties = emptyMap<String, Any>()
                LogUtils.appendAndLog(
                    AnalyticsLogger.logEventAndAppend(emptyProperties, Amplitude.getInstance(),
                        "android_" + "onboarding_feedback_requested", "track: eventName: ", "onboarding_feedback_requested"),
                    ", properties : ", emptyProperties, ' ', "AnalyticsManagerLogging")
            } else {
                getOnboardingViewModel().advance()
            }
        }

        // finishing onboarding asks for the trial upsell; the listening step's voice and speed sheets
        subscriptionViewModel.uiState.observe(this, OnboardingObserver(this, 2))
        // Two observers on one LiveData, so each settings action reaches both kinds.
        sharedViewModel.settingsActions.observe(this, OnboardingObserver(this, 8))
        sharedViewModel.settingsActions.observe(this, OnboardingObserver(this, 9))

        // The reminder is scheduled only once
        if (!preferences.preferences.getBoolean("ONBOARDING_REMINDER_NOTIFICATION_SCHEDULED", false)) {
            // The flag is written right after enqueueing, and apply() saves it asynchronously.
            val workRequest = OneTimeWorkRequestBuilder<CompleteOnboardingReminderWorker>()
                .setInitialDelay(2, TimeUnit.HOURS)
                .build()

            WorkManager.getInstance(this).enqueue(workRequest)
            val store = preferences
            store.preferences.edit().putBoolean("ONBOARDING_REMINDER_NOTIFICATION_SCHEDULED", true).apply()
        }
    }

    /** The speed dialog and the voice sheet shown over the steps (OnboardingObserver keeps them). */
    @JvmField
    var infoSheet: SpeedSettingsDialog? = null
    @JvmField
    var optionsSheet: VoiceSettingsBottomSheet? = null
    /**
     * Aliases read by onBackPressed: previousSheet is the speed dialog and currentSheet is the
     * voice sheet.
     */
    val previousSheet: DialogFragment? get() = infoSheet
    val currentSheet: DialogFragment? get() = optionsSheet

    override fun onPause() {
        super.onPause()
        getOnboardingViewModel().resetState()
    }

    public override fun onResume() { // public: OnboardingObserver resumes the narration after a sheet closes
        super.onResume()
        getOnboardingViewModel().skipStep()
    }
    /**
     * Returns early when the current destination already matches the step's destination id, so
     * onCreate and the selectedIndex observer can both ask for the same step without stacking it
     * twice. Otherwise mapStepIndex supplies the id passed to navigate.
     */
    fun navigateToStep(step: Int) {
        val currentDestination = navController.currentDestination
        if (currentDestination != null && currentDestination.id == getOnboardingViewModel().getDestinationId(step)) return

        navController.navigate(getOnboardingViewModel().mapStepIndex(step), null)
    }
}
