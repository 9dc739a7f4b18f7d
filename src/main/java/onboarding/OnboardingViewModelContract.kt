/*
 * Declares the contract between the onboarding screens and their view model. The UI pushes input
 * through setter and action methods and observes progress, selections and engine state through
 * read-only LiveData. Only playbackState is MutableLiveData, so code outside the view model can
 * write to it directly. Several inputs pair with a stream of the same type, such as setFirstName
 * with firstNameLiveData and setSpeechSettings with speechSettingsLiveData.
 */
package onboarding

import androidx.lifecycle.LiveData
import com.belmerix.speechify2.common.tts.models.EngineState
import com.belmerix.speechify2.screens.onboarding.ChoiceOption
import com.belmerix.speechify2.screens.onboarding.OnboardingStep
import com.belmerix.speechify2.screens.onboarding.ReadingCategory
import com.belmerix.speechify2.screens.onboarding.ReadingMaterial
import androidx.lifecycle.MutableLiveData

interface OnboardingViewModelContract {

    // --- Input Signals (UI -> ViewModel) ---
    fun advance()
    fun skipStep()
    fun setGoals(goals: List<ChoiceOption>)
    fun setVoices(availableVoices: List<ReadingMaterial>)
    fun findVoiceIndex(position: Int): Int
    fun hasPendingChanges(): Boolean
    fun resetState()
    fun playPreview()

    fun setFirstName(name: String)
    fun setSelectedStep(position: Int)
    fun setCurrentStep(step: ReadingCategory)
    fun setAudioEnabled(enabled: Boolean)
    fun setSpeechSettings(settings: OnboardingStep)
    fun mapStepIndex(position: Int): Int

    // what the steps call
    fun getDestinationId(step: Int): Int
    /**
     * Carries OnboardingStep, while currentStepLiveData below carries ReadingCategory and is the
     * stream that pairs with setCurrentStep.
     */
    fun getCurrentStep(): LiveData<OnboardingStep>
    fun getCurrentOptionIndex(): LiveData<Int>
    fun finishIntro()
    fun goToNextStep()
    fun shouldHideContinueButton(): Boolean
    fun onContinue()
    fun onMainReadingGoalsSelected(category: ReadingCategory)
    fun completeReadingGoals()
    fun saveReadingGoals(goals: List<ChoiceOption>)
    fun saveReadingPreferences(materials: List<ReadingMaterial>)
    fun setFeedbackGiven(rating: Rating)

    // --- Navigation & Progress ---
    val isFinished: Boolean
    val stepCountLiveData: LiveData<Int>
    val progressLiveData: LiveData<Int>
    val speechSettingsLiveData: LiveData<OnboardingStep>
    /**
     * Two pairs of Int pairs; the contract gives the four values no names.
     */
    val scrollRangeLiveData: LiveData<Pair<Pair<Int, Int>, Pair<Int, Int>>>

    // --- Selection & Data Streams ---
    fun getFirstName(): String
    val firstNameLiveData: LiveData<String>
    val currentStepLiveData: LiveData<ReadingCategory>
    val goalsLiveData: LiveData<List<ChoiceOption>>
    val selectedIndexLiveData: LiveData<Int>
    val voicesLiveData: LiveData<List<ReadingMaterial>>
    val audioEnabledLiveData: LiveData<Boolean>

    // --- UI State & Signals ---
    val loadingLiveData: LiveData<Boolean>
    val playbackState: MutableLiveData<Boolean>
    val engineStateLiveData: LiveData<EngineState>
}
