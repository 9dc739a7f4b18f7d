/*
 * Builds the listening step of onboarding: it gathers the user's name, audience, goals and reading
 * material, picks a script variant from remote config, and hands the script's text, chunks and
 * word count to the activity-scoped ListeningExperienceViewModel, which prepares audio on an IO
 * context. LiveData from that view model and from SharedViewModel then drive the player controls,
 * labels, progress and continue button. The word highlight is redrawn from two sources, the
 * current word range and the scroll position, both ending in updateHighlight. Audio focus is
 * requested on attach and abandoned on destroy and detach.
 */
package com.belmerix.speechify2.screens.onboarding

import android.content.Context
import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.core.view.isVisible
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.asLiveData
import androidx.lifecycle.distinctUntilChanged
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import com.belmerix.speechify2.R
import com.belmerix.speechify2.common.tts.models.EngineState
import com.belmerix.speechify2.common.tts.models.Voice
import com.belmerix.speechify2.screens.payments.SubscriptionViewModel
import com.belmerix.speechify2.screens.shared.SharedViewModel
import app.storage.ResourceStrings
import app.storage.SettingsStore
import app.billing.AudioFocusHelper
import app.billing.AppCoroutines
import onboarding.HiltListeningExperienceBase
import onboarding.OnboardingViewModelFactory
import onboarding.ListeningExperienceClickListener
import app.onboarding.listening.ReadingSuperpowersScript as DefaultOnboardingScript
import app.onboarding.listening.OnboardingScript
import app.onboarding.listening.WelcomeStep as OnboardingScriptV4
import app.onboarding.listening.SpeechifyWelcomeStep as OnboardingScriptV5
import app.onboarding.listening.ReadingSuperpowersStep as OnboardingScriptV6
import app.util.roundSpeed
import com.belmerix.speechify2.databinding.FragmentListeningExperienceBinding
import javax.inject.Inject
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.launch

class ListeningExperienceFragment : HiltListeningExperienceBase() {
    /**
     * Set in onCreateView and cleared in onDestroyView; every binding!! use assumes the view
     * exists, which holds for the observers because they are bound to viewLifecycleOwner.
     */
    private var binding: FragmentListeningExperienceBinding? = null

    @Inject
    lateinit var factory: OnboardingViewModelFactory
    private val delayMillis: Long = 1500L
    /**
     * Activity-scoped, so the same instances are shared with the activity's other fragments; the
     * injected factory is only read when this delegate is first accessed.
     */
    val onboardingViewModel: OnboardingViewModel by activityViewModels {
        factory
    }
    val subscriptionViewModel: SubscriptionViewModel by activityViewModels()
    val sharedViewModel: SharedViewModel by activityViewModels()
    val listeningViewModel by activityViewModels<ListeningExperienceViewModel>()

    @Inject
    lateinit var preferences: SettingsStore

    @Inject
    lateinit var speechSettings: ResourceStrings

    @Inject
    lateinit var onboardingPreferences: OnboardingPreferences

    private var startTime = 0L

    /**
     * Null until onAttach; created there with focus already requested, and its lostAudioFocus
     * LiveData is observed in onViewCreated.
     */
    private var ttsManager: AudioFocusHelper? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        ttsManager = AudioFocusHelper(context).apply { requestFocus() }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        binding = FragmentListeningExperienceBinding.inflate(inflater)
        return binding!!.root
    }

    override fun onDestroy() {
        super.onDestroy()

        ttsManager?.abandonFocus()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onDetach() {
        super.onDetach()
        ttsManager?.abandonFocus()
    }

    override fun onPause() {
        super.onPause()
        // Playback stops whenever the fragment leaves the foreground; onResume only notifies the
        // view model and does not restart playback itself.
        listeningViewModel.pausePlayback()
    }

    override fun onResume() {
        super.onResume()
        listeningViewModel.onScreenResumed()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // compensate for the line height
        binding!!.highlightView.setLineHeightCompensation(22f)

        // highlight reading when scrolled
        val scrollContainer = binding!!.textViewScrollContainer
        // The scroll listener is a plain callback, so it launches into the view lifecycle scope to
        // call the suspending send.
        val scope = viewLifecycleOwner.lifecycleScope
        // awaitClose keeps the flow open and removes the listener once the LiveData stops
        // collecting, so no listener outlives that collection.
        callbackFlow {
            val listener = ViewTreeObserver.OnScrollChangedListener {
                scope.launch { send(scrollContainer.scrollY) }
            }
            scrollContainer.viewTreeObserver.addOnScrollChangedListener(listener)
            awaitClose { scrollContainer.viewTreeObserver.removeOnScrollChangedListener(listener) }
        }.asLiveData().observe(viewLifecycleOwner) { scrollOffset ->
            updateHighlight(listeningViewModel.currentWordRange.value ?: (INITIAL_INDEX to INITIAL_INDEX), scrollOffset)
        }

        // Resolution order: live value from the onboarding view model, then the stored name, then
        // SCHOOL when nothing is stored or the stored name matches no ReadingCategory entry.
        val selectedAudience =
            onboardingViewModel.currentStepLiveData.value ?: run {
                val savedAudience = onboardingPreferences.preferences.getString("SELECTED_AUDIENCE", null)
                ReadingCategory.values().firstOrNull { it.name == savedAudience } ?: ReadingCategory.SCHOOL
            }
        val firstName = onboardingViewModel.firstNameLiveData.value
            ?: onboardingPreferences.getFirstName()
        val speedReadingGoals =
            onboardingViewModel.goalsLiveData.value ?: run {
                // OPTION1 is used only when nothing is stored; the filter drops stored names that
                // match no ChoiceOption, so the list can be empty.
                val defaultGoals = setOf("OPTION1")
                val savedGoals = onboardingPreferences.preferences
                    .getStringSet("SELECTED_READING_GOALS", defaultGoals) ?: defaultGoals
                ChoiceOption.values().filter { savedGoals.contains(it.name) }
            }
        val speedReadingPreferences =
            onboardingViewModel.voicesLiveData.value ?: run {
                // Same pattern as the goals: WEB_ARTICLES only when nothing is stored, and unknown
                // names are dropped by the filter.
                val defaultPreferences = setOf("WEB_ARTICLES")
                val savedPreferences = onboardingPreferences.preferences
                    .getStringSet("SELECTED_READING_PREFERENCES", defaultPreferences) ?: defaultPreferences
                ReadingMaterial.values().filter { savedPreferences.contains(it.name) }
            }

        // Capitalises the first character, then trims, e.g. "maria " becomes "Maria".
        val displayName = firstName.replaceFirstChar { it.uppercase() }.trim()
        // the script variant is chosen by remote config
        val script: OnboardingScript =
            when (listeningViewModel.remoteConfig.getLong("on_boarding_script_version")) {
                4L -> OnboardingScriptV4(displayName, selectedAudience, speedReadingGoals, speedReadingPreferences)
                5L -> OnboardingScriptV5(displayName, selectedAudience, speedReadingGoals, speedReadingPreferences)
                6L -> OnboardingScriptV6(displayName, selectedAudience, speedReadingGoals, speedReadingPreferences)
                else -> DefaultOnboardingScript(displayName, selectedAudience, speedReadingGoals, speedReadingPreferences)
            }
        // Must be assigned before getTitle is read below and before prepareScriptAudio runs.
        listeningViewModel.onboardingScript = script
        listeningViewModel.scriptText.value = script.getFullText()
        listeningViewModel.scriptParagraphs.value = script.getChunks()
        listeningViewModel.scriptWords.value = script.countWords()
        // Launched in viewModelScope rather than the view scope, so preparation continues across
        // view recreation; the job is kept on the view model.
        listeningViewModel.scriptJob = listeningViewModel.viewModelScope.launch(AppCoroutines.ioContext()) {
            listeningViewModel.prepareScriptAudio()
        }

        // Reset to speed 220 and the current voice, or Joey when none is set, each time the view
        // is created.
        preferences.selectedSpeed = 220
        preferences.selectedVoice = (listeningViewModel.voice.value ?: Voice.Joey).name

        listeningViewModel.durationSummary.observe(viewLifecycleOwner) {
            binding!!.currentTrackDetails.text = it
        }
        listeningViewModel.isEngineLoading.observe(viewLifecycleOwner) {
            binding!!.engineLoading.isVisible = it
        }

        binding!!.currentTrackTitleTextView.text = listeningViewModel.onboardingScript.getTitle()

        // The continue button stays disabled until isContinueEnabled emits true, and its container
        // is only shown once playback reaches ENDED.
        binding!!.continueButton.setOnClickListener(ListeningExperienceClickListener(this, 0))
        binding!!.selectVoiceButton.setOnClickListener {
            sharedViewModel.showVoiceSettings()
        }
        binding!!.selectSpeedButton.setOnClickListener {
            sharedViewModel.cycleSpeed()
        }
        // Losing audio focus pauses playback; the null check covers a fragment with no helper
        // created.
        ttsManager?.let { manager ->
            manager.lostAudioFocus.observe(viewLifecycleOwner) {
                if (it == true) listeningViewModel.pausePlayback()
            }
        }

        binding!!.playButton.setOnClickListener {
            listeningViewModel.togglePlayback()
        }

        // Draws the starting highlight at character 0; before the text has a layout,
        // updateHighlight returns without drawing.
        updateHighlight(INITIAL_INDEX to INITIAL_INDEX, 0)

        // Redraws with offset 0, so this path ignores the current scroll position, unlike the
        // scroll and word-range observers.
        listeningViewModel.highlightRange.observe(viewLifecycleOwner) { range ->
            updateHighlight(range, 0)
        }
        updateSpeedLabel(sharedViewModel.selectedSpeed)
        // a speed or voice picked (speed button, voice sheet) applies to the rest of the script
        sharedViewModel.speedChanges.observe(viewLifecycleOwner) { if (it.shouldPlay) listeningViewModel.setSpeed(it.speed); updateSpeedLabel(it.speed) }
        sharedViewModel.voiceChanges.observe(viewLifecycleOwner) { if (it.shouldPlay) listeningViewModel.selectVoice(it.voice) }

        listeningViewModel.onCompletedEvent.observe(viewLifecycleOwner) {
            if (it == true) {
                onboardingViewModel.onListeningCompleted()
            }
        }

        // A finished signal restarts playback through play.
        listeningViewModel.onFinished.observe(viewLifecycleOwner) {
            if (it == true) {
                listeningViewModel.play()
            }
        }

        listeningViewModel.messageText.observe(viewLifecycleOwner) {
            binding!!.alternativeTextView.text = it
        }
        listeningViewModel.elapsedTime.observe(viewLifecycleOwner) {
            binding!!.elapsedTime.text = it
        }
        listeningViewModel.totalTime.observe(viewLifecycleOwner) {
            binding!!.totalTime.text = it
        }
        listeningViewModel.playbackProgress.observe(viewLifecycleOwner) {
            binding!!.progress.progress = it
        }
        listeningViewModel.isContinueEnabled.observe(viewLifecycleOwner) {
            binding!!.continueButton.isEnabled = it
        }

        // distinctUntilChanged skips repeated states, so each transition updates the controls
        // once; states other than these three leave the views unchanged.
        listeningViewModel.playerState.distinctUntilChanged().observe(viewLifecycleOwner) { state ->
            when (state) {
                EngineState.PLAYING -> {
                    binding!!.playButton.isSelected = true
                }

                EngineState.FAILED -> {
                    binding!!.engineLoading.isVisible = false
                }

                EngineState.ENDED -> {
                    binding!!.playButton.isSelected = false
                    binding!!.continueButtonContainer.isVisible = true
                }

                else -> {}
            }
        }

        listeningViewModel.isVoiceSelectable.observe(viewLifecycleOwner) {
            binding!!.selectVoiceButton.isEnabled = it
        }
        listeningViewModel.isSpeedSelectable.observe(viewLifecycleOwner) {
            binding!!.selectSpeedButton.isEnabled = it
        }
        // Each voice change is written to preferences, overriding the value stored during setup.
        listeningViewModel.voice.observe(viewLifecycleOwner) {
            preferences.selectedVoice = it.name
        }

        // Redraws at the current scroll offset so the highlight stays aligned with the scrolled
        // text.
        listeningViewModel.currentWordRange.distinctUntilChanged().observe(viewLifecycleOwner) {
            updateHighlight(it, binding!!.textViewScrollContainer.scrollY)
        }
    }

    /**
     * Maps character offsets to pixels: the line is found from range.first, the word box spans the
     * x positions of both offsets, and a second box covers that whole line. Both boxes are shifted
     * up by the offset, e.g. a line top of 240 with offset 100 becomes 140.
     */
    fun updateHighlight(range: Pair<Int, Int>, offset: Int) {
        // The layout is null before the first layout pass, in which case nothing is drawn.
        val textLayout = binding!!.alternativeTextView.layout ?: return
        val lineIndex = textLayout.getLineForOffset(range.first)
        val lineTop = textLayout.getLineTop(lineIndex) - offset
        val lineBottom = textLayout.getLineBottom(lineIndex) - offset
        val left = textLayout.getPrimaryHorizontal(range.first).toInt()
        val right = textLayout.getPrimaryHorizontal(range.second).toInt()
        val line = Rect(left, lineTop, right, lineBottom)
        val line2 = Rect(
            textLayout.getLineLeft(lineIndex).toInt(),
            textLayout.getLineTop(lineIndex) - offset,
            textLayout.getLineRight(lineIndex).toInt(),
            textLayout.getLineBottom(lineIndex) - offset,
        )
        binding!!.highlightView.updateHighlight(line, line2)
    }

    fun updateSpeedLabel(speed: Int) {
        // The speed is rescaled before roundSpeed and formatted with one decimal in the default
        // locale, e.g. 220 gives (1.1 - 0.5) * 900 / 4 = 135.0 and 200 gives 112.5.
        binding!!.selectSpeedButton.text = requireContext().getString(
            R.string.listening_speed,
            "%.1f".format(roundSpeed((speed / 200f - 0.5f) * 900 / 4f)),
        )
    }

    private companion object {
        /**
         * Used as the (0, 0) range before any word has been reported.
         */
        const val INITIAL_INDEX = 0
    }
}
