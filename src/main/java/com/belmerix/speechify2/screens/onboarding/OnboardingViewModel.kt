/*
 * Runs a multi-step onboarding flow around a step number persisted under ONBOARDING_STEP, which
 * maps to a screen, a navigation action or destination id and an analytics name; advance() moves
 * it forward until step 6 finishes onboarding. Each screen's choices are tracked through
 * Amplitude, written to preferences and posted to LiveData that the screens observe.
 * setSpeechSettings loads a screen's bundled JSON audio responses, shifts their speech marks onto
 * one timeline and plays them in order through SpeechPlayer. A coroutine started in init joins the
 * player's position with the current speech marks to post a progress percentage and word and
 * sentence highlight ranges.
 */
package com.belmerix.speechify2.screens.onboarding

import com.amplitude.api.Amplitude
import org.json.JSONObject
import android.app.Application
import android.text.format.DateUtils
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.asLiveData
import androidx.lifecycle.distinctUntilChanged
import androidx.lifecycle.map
import androidx.lifecycle.switchMap
import androidx.lifecycle.viewModelScope
import com.appsflyer.AppsFlyerLib
import com.belmerix.speechify2.MainApplication
import com.belmerix.speechify2.R
import com.belmerix.speechify2.common.tts.models.AudioServerResponse
import com.belmerix.speechify2.common.tts.models.EngineState
import com.belmerix.speechify2.common.tts.models.SpeechMarks
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.gson.Gson
import onboarding.OnboardingViewModelContract
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import app.speech.SpeechPlayer
import app.storage.SettingsStore
import kotlinx.coroutines.Dispatchers
import kotlin.math.roundToInt
import kotlin.math.roundToLong

/**
 * preferences keeps the step, audience, completion flag and user name across onboarding, while
 * onboardingPreferences keeps the screen answers and is cleared once step 6 completes.
 */
open class OnboardingViewModel(
    application: Application,
    private val preferences: SettingsStore,
    private val appsFlyerLib: AppsFlyerLib,
    private val simpleTTSEngine: SpeechPlayer,
    private val onboardingPreferences: OnboardingPreferences,
    private val firebaseRemoteConfig: FirebaseRemoteConfig,
) : AndroidViewModel(application), OnboardingViewModelContract {

    /**
     * Screen whose narration was last started; setSpeechSettings ignores repeat requests for it,
     * and playPreview and onCleared reset it to null so the same screen can be narrated again.
     */
    var currentScreen: OnboardingStep? = null

    private val audioEnabled = MutableLiveData<Boolean>()
    override val audioEnabledLiveData: LiveData<Boolean>
        get() = audioEnabled

    private val currentStep = MutableLiveData<ReadingCategory>()
    override val currentStepLiveData: LiveData<ReadingCategory>
        get() = currentStep

    private val voices = MutableLiveData<List<ReadingMaterial>>()
    override val voicesLiveData: LiveData<List<ReadingMaterial>>
        get() = voices

    private val goals = MutableLiveData<List<ChoiceOption>>()
    override val goalsLiveData: LiveData<List<ChoiceOption>>
        get() = goals

    private val firstName = MutableLiveData<String>()
    override val firstNameLiveData: LiveData<String>
        get() = firstName

    /**
     * Seeded from the stored step (default 1), so a restarted app resumes on the screen it left;
     * advance() updates both this value and the stored one.
     */
    private val step = MutableLiveData(preferences.preferences.getInt("ONBOARDING_STEP", 1))
    override val stepCountLiveData: LiveData<Int>
        get() = step

    private val _loading = MutableLiveData<Boolean>()
    override val loadingLiveData: LiveData<Boolean>
        get() = _loading

    /**
     * Reposting an unchanged step number does not emit again here.
     */
    override val selectedIndexLiveData: LiveData<Int> = stepCountLiveData.distinctUntilChanged()

    private val progress = MutableLiveData(0)
    override val progressLiveData: LiveData<Int>
        get() = progress

    /**
     * Steps 0 and 1 both resolve the intro variant from remote config each time this runs; any
     * value above 5, or below 0, falls to the listening experience. For example, step 3 gives
     * READING_GOALS_2.
     */
    private val screenLive: LiveData<OnboardingStep> = step.map {
        when (it) {
            0,1 -> resolveScreenForScriptVersion()
            2 -> OnboardingStep.READING_GOALS_1
            3 -> OnboardingStep.READING_GOALS_2
            4 -> OnboardingStep.READING_GOALS_3
            5 -> OnboardingStep.FIRST_NAME
            else ->  OnboardingStep.LISTENING_EXPERIENCE
        }
    }

    /**
     * Emits the screen for the current step, reattaching screenLive only when the step value
     * actually changes.
     */
    override val speechSettingsLiveData: LiveData<OnboardingStep> = selectedIndexLiveData.switchMap { screenLive }

    private val _engineState = MutableLiveData<EngineState>()
    override val engineStateLiveData: LiveData<EngineState>
        get() = _engineState

    /**
     * Speech marks of the response now playing; while null, the highlight pipeline in init drops
     * every position.
     */
    val remoteSpeechMarks: MutableStateFlow<AudioServerResponse.RemoteSpeechMarks?> =
        MutableStateFlow(null)

    val playbackPositionFlow: Flow<Long> = simpleTTSEngine.positionFlow

    /**
     * Position arrives in milliseconds and is cut to whole seconds, so 75000 becomes 75 and
     * formats as "01:15".
     */
    val elapsedTimeLive: LiveData<String> = playbackPositionFlow
        .map { DateUtils.formatElapsedTime(it / 1000) }
        .asLiveData(viewModelScope.coroutineContext)

    /**
     * First pair is the word's start and end, second pair is the sentence's start and end.
     */
    private val highlightRange = MutableLiveData<Pair<Pair<Int, Int>, Pair<Int, Int>>>()

    override val scrollRangeLiveData: LiveData<Pair<Pair<Int, Int>, Pair<Int, Int>>> =
        highlightRange.distinctUntilChanged()

    private val mGoalstep = MutableLiveData(0f)
    /**
     * mGoalstep holds a float percentage; this rounds it (42.6 becomes 43) and emits only when the
     * rounded number changes.
     */
    val goalstep: LiveData<Int> = mGoalstep.map { it?.roundToInt() ?: 0 }.distinctUntilChanged()

    private val event = MutableLiveData<Boolean>()
    override val playbackState: MutableLiveData<Boolean>
        get() = event

    init {
        // Activates the last fetched remote config values, which resolveScreenForScriptVersion and
        // isFinished read.
        firebaseRemoteConfig.activate()

        // Restores the stored audience if there is one; ReadingCategory.valueOf throws if the
        // stored name matches no constant.
        preferences.preferences.getString("READING_AUDIENCE", null)?.let {
            currentStep.postValue(ReadingCategory.valueOf(it))
        }

        // Only logs the screen-entered event for the resumed step; it does not change the step.
        setSelectedStep(preferences.preferences.getInt("ONBOARDING_STEP", 1))

        // Collected on the IO dispatcher, so states are handed over with postValue rather than set
        // directly.
        viewModelScope.launch(Dispatchers.IO) {
            simpleTTSEngine.stateFlow.collect {
                _engineState.postValue(it)
            }
        }

        // Tracks playback progress and the word/sentence ranges to highlight for the current position
        viewModelScope.launch {
            // Each position is paired with the speech marks current at that moment, so a
            // mid-playback switch of responses takes effect on the next position.
            playbackPositionFlow
                .map { Pair(remoteSpeechMarks.value, it) }
                .filter { it.first != null }
                .onEach { (_, position) ->
                    val duration: Number = remoteSpeechMarks.value?.chunks?.lastOrNull()?.endTime ?: 0f
                    // Duration is the end time of the last sentence; position 3000 with duration
                    // 12000 posts 25. A zero duration posts 0 and avoids dividing by zero.
                    mGoalstep.postValue(if (duration.toFloat() == 0f) 0f else 100f * (position / duration.toFloat()))
                }
                .map { (speechMarks, position) ->
                    if (speechMarks == null) {
                        return@map Pair(Pair(0, 0), Pair(0, 0))
                    }
                    // Ranges are rounded and inclusive at both ends, so a position on a shared
                    // boundary matches the earlier sentence.
                    val sentence = speechMarks.chunks.firstOrNull {
                        position in it.startTime.roundToLong()..it.endTime.roundToLong()
                    } ?: return@map Pair(Pair(0, 0), Pair(0, 0))
                    // The word is searched only inside the first sentence that contains the
                    // position; if no word covers it, the whole result is the (0,0) pair.
                    val word = speechMarks.chunks.firstOrNull {
                        position in it.startTime.roundToLong()..it.endTime.roundToLong()
                    }?.chunks?.firstOrNull {
                        position in it.startTime.roundToLong()..it.endTime.roundToLong()
                    } ?: return@map Pair(Pair(0, 0), Pair(0, 0))
                    // Uses the start and end fields of the word and sentence, not their times.
                    Pair(Pair(word.start, word.end), Pair(sentence.start, sentence.end))
                }
                .collectLatest {
                    // A (0,0) word range means nothing matched and is not posted, so the previous
                    // highlight stays on screen.
                    if (it.first != Pair(0, 0)) {
                        highlightRange.postValue(it)
                    }
                }
        }
    }


    /**
     * Only logs analytics; the current step is left unchanged.
     */
    override fun setSelectedStep(screenPos : Int) {
        track("onboarding_screen_entered", mapOf("name" to getScreenName(screenPos)))
    }

    /**
     * Steps 0 and 1 both map to the welcome action; any value outside 0..6 throws
     * IllegalArgumentException.
     */
    override fun mapStepIndex(screenPos: Int): Int {
        return when (screenPos) {
            0, 1 -> R.id.action_global_welcomeFragment
            2 -> R.id.action_global_readingGoal1Fragment
            3 -> R.id.action_global_readingGoal2Fragment
            4 -> R.id.action_global_readingGoal3Fragment
            5 -> R.id.action_global_firstNameEntryFragment
            6 -> R.id.action_global_listeningExperienceFragment
            else -> throw IllegalArgumentException(
                "screenPos must be between 0 to 5"
            )
        }
    }


    override fun setAudioEnabled(enabled: Boolean) {
        audioEnabled.postValue(enabled)
    }

    /**
     * Names are saved as a set, so duplicates collapse and order is not kept; the posted list is
     * the one given.
     */
    override fun setVoices(readingPreferences: List<ReadingMaterial>) {
        track(
            "onboarding_reading_preference_selected",
            mapOf("preferences" to readingPreferences.map { it.name })
        )

        onboardingPreferences.preferences.edit()
            .putStringSet("SELECTED_READING_PREFERENCES", readingPreferences.map { it.name }.toSet())
            .apply()

        voices.postValue(readingPreferences)
    }

    override fun setSpeechSettings(screenName: OnboardingStep) {
        // Narration runs only when the onboarding_skip_highlighting_before_listening_experience
        // remote flag is off, which isFinished reports.
        if (!isFinished) return
        // Prevents restarting narration for the screen already narrated; playPreview clears
        // currentScreen to allow it again.
        if (currentScreen == screenName) return

        val gson = Gson()
        // Each raw resource of the screen is read fully and parsed with Gson into an
        // AudioServerResponse, in the screen's order.
        val audioUrls = screenName.rawResourceIds.map {
            val json = getApplication<MainApplication>().resources.openRawResource(it).bufferedReader().use { reader -> reader.readText() }
            gson.fromJson(json, AudioServerResponse::class.java)
        }
        // End time reached so far, carried from one response to the next.
        var totalOffset = 0f

        // Shifts each response's speech marks so that they continue after the previous response
        val shiftedResponses = audioUrls.map { response ->
            val shiftedChunks = response.speechMarks?.chunks?.map { chunk ->
                val newStart = chunk.startTime + totalOffset
                // If the previous response's last sentence ended at 4000, a sentence spanning
                // 0..1500 here becomes 4000..5500.
                val newEnd = chunk.endTime + totalOffset
                // Words are shifted by the same offset and their own sub-chunks are dropped.
                val shiftedWords = chunk.chunks.map { word ->
                    word.copy(
                        startTime = word.startTime + totalOffset,
                        endTime = word.endTime + totalOffset,
                        chunks = emptyList()
                    )
                }
                // The shifted sentence keeps every other field of the original chunk.
                chunk.copy(startTime = newStart, endTime = newEnd, chunks = shiftedWords)
            }

            // Responses without speech marks pass through unchanged and leave the offset as it is.
            if (shiftedChunks != null) {
                val lastChunk = shiftedChunks.last()
                // The next response starts where this one's last sentence ends.
                totalOffset = lastChunk.endTime
                response.copy(
                    speechMarks = response.speechMarks!!.copy(chunks = shiftedChunks),
                    synthesizedSpeechMarks = SpeechMarks(false, emptyList())
                )
            } else response
        }

        // The first response's marks are loaded before playback starts, so highlighting works from
        // the first position.
        shiftedResponses.first().speechMarks?.let {
            remoteSpeechMarks.value = it
        }

        // Indexes playedResponses; it starts at the first response with audio.
        var currentIndex = 0
        progress.postValue(currentIndex)

        // Only responses with audio are played, so the callback's index counts these.
        val playedResponses = shiftedResponses.filter { it.audioStream != null }
        // Kept in the same order as playedResponses, so stream n and playedResponses[n] belong
        // together.
        val audioStreams = playedResponses.mapNotNull { it.audioStream }

        // Each callback moves currentIndex forward; once it passes the last played response, the
        // callback returns without posting anything.
        SpeechPlayer.playResponsesFrom(simpleTTSEngine, audioStreams, currentIndex) {
            currentIndex++
            val response = playedResponses.getOrNull(currentIndex) ?: return@playResponsesFrom
            // Progress is the index of the response now playing; getCurrentOptionIndex exposes it
            // to pick the highlighted option.
            progress.postValue(currentIndex)
            response.speechMarks?.let {
                remoteSpeechMarks.value = it
            }
            _engineState.postValue(EngineState.PLAYING)
        }

        _engineState.postValue(EngineState.PLAYING)

        // Set only after playback was started, so the guard above sees the screen as narrated.
        currentScreen = screenName
    }

    override fun setGoals(readingGoals: List<ChoiceOption>) {
        track(
            "onboarding_reading_goals_selected",
            mapOf("goals" to readingGoals.map { it.name })
        )

        // Stored as a set of names, so duplicates collapse and order is lost.
        onboardingPreferences.preferences.edit()
            .putStringSet("SELECTED_READING_GOALS", readingGoals.map { it.name }.toSet())
            .apply()

        goals.postValue(readingGoals)
    }

    override fun setCurrentStep(setting: ReadingCategory) {
        preferences.preferences.edit().putString("READING_AUDIENCE", setting.name).apply()

        track("onboarding_user_type_selected", mapOf("userType" to setting.name))

        // The audience is written to both stores: READING_AUDIENCE survives completion, while this
        // copy is cleared with the other answers.
        onboardingPreferences.savePreference(
            OnboardingPreferences.PreferenceKey.SELECTED_AUDIENCE,
            setting.name
        )

        currentStep.postValue(setting)

        // Stops narration and clears currentScreen before the step moves on, so the next screen's
        // narration is not blocked.
        playPreview()
        advance()
    }

    /**
     * Saves and publishes the name but does not advance; the caller moves on separately.
     */
    override fun setFirstName(name: String) {
        track("onboarding_first_name_entered")

        onboardingPreferences.savePreference(
            OnboardingPreferences.PreferenceKey.FIRST_NAME,
            name
        )
        firstName.postValue(name)
    }

    override fun advance() {
        // Local copy shadows the field; a missing value counts as step 1.
        val step = step.value ?: 1

        track("onboarding_screen_exit", mapOf("name" to getScreenName(step)))
        track("onboarding_step_completed", mapOf("step" to step))

        // Set directly rather than posted, so advance must run on the main thread.
        _loading.value = true
        when (step) {
            // Step 6 is final: the step is not incremented, and hasPendingChanges stays true.
            6 -> {
                preferences.preferences.edit().putBoolean("ONBOARDING_COMPLETED", true).apply()

                // Read before the clear below, which removes the name from onboardingPreferences.
                val name = onboardingPreferences.getFirstName()

                preferences.preferences.edit().putString("USER_NAME", name).apply()
                onboardingPreferences.preferences.edit().clear().apply()
                // Reports tutorial completion to AppsFlyer with no extra values.
                appsFlyerLib.logEvent(getApplication<Application>(), "af_tutorial_completion", emptyMap<String, Any>())
                // Onboarding done and no document yet: the add-document reminder, once,
                // two hours out like the complete-onboarding one.
                androidx.work.WorkManager.getInstance(getApplication<Application>()).enqueueUniqueWork(
                    com.belmerix.speechify2.workers.AddDocumentReminderWorker.UNIQUE_WORK_NAME,
                    androidx.work.ExistingWorkPolicy.KEEP,
                    androidx.work.OneTimeWorkRequestBuilder<com.belmerix.speechify2.workers.AddDocumentReminderWorker>()
                        .setInitialDelay(2, java.util.concurrent.TimeUnit.HOURS)
                        .build()
                )
            }
            else -> {
                // For steps 1..5 the next step is posted and persisted, so screenLive and the
                // stored resume point move together.
                val nextStep = step + 1
                this.step.postValue(nextStep)
                preferences.preferences.edit().putInt("ONBOARDING_STEP", nextStep).apply()
            }
        }

    }

    /**
     * Pauses the player, clears the highlight and progress, and forgets currentScreen so the next
     * setSpeechSettings call plays from scratch.
     */
    override fun playPreview() {
        simpleTTSEngine.pause()
        highlightRange.postValue(Pair(Pair(0, 0), Pair(0, 0)))
        progress.postValue(0)
        currentScreen = null
    }

    /**
     * Pauses only when the last known state is PLAYING; states posted from the IO collector show
     * up in value only after the main thread applies them.
     */
    override fun resetState() {
        if (_engineState.value == EngineState.PLAYING) {
            simpleTTSEngine.pause()
            _engineState.value = EngineState.PAUSED
        }
    }

    /**
     * Resumes only from PAUSED, the counterpart of resetState.
     */
    override fun skipStep() {
        if (_engineState.value == EngineState.PAUSED) {
            simpleTTSEngine.resume()
            _engineState.value = EngineState.PLAYING
        }
    }

    /**
     * Stops the player when the ViewModel is destroyed.
     */
    override fun onCleared() {
        simpleTTSEngine.stop()
        currentScreen = null
    }

    /**
     * True only while the final step, the listening experience, is current.
     */
    override fun hasPendingChanges(): Boolean {
        return step.value == 6
    }

    /**
     * Versions 3 and 6 pick the V3 intro and versions 4 and 5 the V4 intro, with
     * prime_user_for_trial choosing the priming variant; version 5 with priming on gives
     * INTRO_V4_PRIMING_EFFECT, and any other version gives INTRO_V3.
     */
    fun resolveScreenForScriptVersion(): OnboardingStep {
        val version = firebaseRemoteConfig.getLong("on_boarding_script_version")
        val primingEffectVersions = listOf(3L,6L)
        val remoteChangesInAmplify = listOf(4L,5L)

        return when{
            primingEffectVersions.contains(version) && !firebaseRemoteConfig.getBoolean("prime_user_for_trial") -> OnboardingStep.INTRO_V3
            primingEffectVersions.contains(version) && firebaseRemoteConfig.getBoolean("prime_user_for_trial") -> OnboardingStep.INTRO_V3_PRIMING_EFFECT
            remoteChangesInAmplify.contains(version) && !firebaseRemoteConfig.getBoolean("prime_user_for_trial") -> OnboardingStep.INTRO_V4
            remoteChangesInAmplify.contains(version) && firebaseRemoteConfig.getBoolean("prime_user_for_trial") -> OnboardingStep.INTRO_V4_PRIMING_EFFECT
            else -> OnboardingStep.INTRO_V3
        }
    }

    /**
     * True unless the remote flag to skip highlighting is set; setSpeechSettings does nothing
     * while it is false.
     */
    override val isFinished: Boolean
        get() = !firebaseRemoteConfig.getBoolean("onboarding_skip_highlighting_before_listening_experience")

    override fun getFirstName(): String {
        return onboardingPreferences.getFirstName()
    }

    /**
     * Maps a step to its fragment destination id; unknown steps give 0 instead of throwing as
     * mapStepIndex does.
     */
    override fun findVoiceIndex(position: Int): Int {
        return when (position) {
            0,1 -> R.id.welcomeFragment
            2 -> R.id.readingGoal1Fragment
            3 -> R.id.readingGoal2Fragment
            4 -> R.id.readingGoal3Fragment
            5 -> R.id.firstNameEntryFragment
            6 -> R.id.listeningExperienceFragment
            else -> 0
        }
    }

    override fun getDestinationId(step: Int): Int = findVoiceIndex(step)

    /** The screen of the current step. */
    override fun getCurrentStep(): LiveData<OnboardingStep> = speechSettingsLiveData

    /** Which of the step's narrated parts plays now; it picks the option to highlight. */
    override fun getCurrentOptionIndex(): LiveData<Int> = progressLiveData

    override fun finishIntro() {
        track("onboarding_intro_finished")
    }

    /**
     * Same sequence as setCurrentStep's ending: stop narration, then advance.
     */
    override fun goToNextStep() {
        playPreview()
        advance()
    }

    /** Continue stays on screen: the narrated intro can be skipped. */
    override fun shouldHideContinueButton(): Boolean = false

    override fun onContinue() {
        goToNextStep()
    }

    /**
     * Saving the main category also stops narration and advances the step.
     */
    override fun onMainReadingGoalsSelected(category: ReadingCategory) {
        setCurrentStep(category)
    }

    /**
     * Only stops narration; it does not advance.
     */
    override fun completeReadingGoals() {
        playPreview()
    }

    override fun saveReadingGoals(goals: List<ChoiceOption>) {
        setGoals(goals)
    }

    override fun saveReadingPreferences(materials: List<ReadingMaterial>) {
        setVoices(materials)
    }

    /** The feedback dialog's answer; a positive one also asks for a Play review. */
    override fun setFeedbackGiven(rating: onboarding.Rating) {
        // Logs the rating's enum name.
        track("onboarding_feedback_given", mapOf("rating" to rating.name))
        // Audio is enabled only for POSITIVE_RATING; any other rating posts false.
        setAudioEnabled(rating == onboarding.Rating.POSITIVE_RATING)
    }

    /**
     * Analytics name for a step; unknown positions give an empty string.
     */
    fun getScreenName(position:Int): String {
        return when (position) {
            0 -> {
                "splash"
            }
            1 -> {
                "welcome"
            }
            2 -> {
                "audience"
            }
            3 -> {
                "reading_goals"
            }
            4 -> {
                "reading_preference"
            }
            5 -> {
                "first_name"
            }
            6 -> {
                "listening_experience"
            }
            else -> ""
        }
    }

    /** Sends an analytics event with the "android_" prefix and echoes it to the log. */
    /** The listening experience was heard to its end (the screen then offers Continue). */
    fun onListeningCompleted() {
        // Logged once per call; nothing here prevents repeats.
        track("onboarding_listening_experience_heard")
    }

    private fun track(eventName: String, properties: Map<String, Any> = emptyMap()) {
        // Properties become a JSONObject, so list values such as goal names are sent as JSON
        // arrays; the debug log shows the name without the prefix.
        Amplitude.getInstance().logEvent("android_$eventName", JSONObject(properties))
        Log.d("AnalyticsManagerLogging", "track: eventName: $eventName, properties : $properties ")
    }
}
