package onboarding

import androidx.lifecycle.LiveData
import com.belmerix.speechify2.common.tts.models.EngineState
import com.belmerix.speechify2.screens.onboarding.ChoiceOption
import com.belmerix.speechify2.screens.onboarding.OnboardingStep
import com.belmerix.speechify2.screens.onboarding.ReadingCategory
import com.belmerix.speechify2.screens.onboarding.ReadingMaterial
import app.billing.SingleLiveEvent

/**
 * The contract between onboarding screens and their ViewModel. Screens push input through the set
 * and action methods and observe state through the LiveData streams.
 */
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

    fun setFirstName(name: String?)
    fun setSelectedStep(position: Int)
    fun setCurrentStep(step: ReadingCategory)
    fun setAudioEnabled(enabled: Boolean)
    fun setSpeechSettings(settings: OnboardingStep?)
    fun mapStepIndex(position: Int): Int

    // --- Navigation & Progress ---
    val isFinished: Boolean
    val stepCountLiveData: LiveData<Int>
    val progressLiveData: LiveData<Int?>
    val speechSettingsLiveData: LiveData<OnboardingStep?>
    val scrollRangeLiveData: LiveData<Pair<Pair<Int, Int>, Pair<Int, Int>>>

    // --- Selection & Data Streams ---
    val firstName: String
    /**
     * Unlike firstName, this stream and setFirstName allow null.
     */
    val firstNameLiveData: LiveData<String?>
    val currentStepLiveData: LiveData<ReadingCategory?>
    /**
     * Most streams have nullable values or elements, so observers must handle null, including
     * before a first value is set.
     */
    val goalsLiveData: LiveData<List<ChoiceOption?>?>
    val selectedIndexLiveData: LiveData<Int?>
    val voicesLiveData: LiveData<List<ReadingMaterial?>?>
    val audioEnabledLiveData: LiveData<Boolean?>

    // --- UI State & Signals ---
    val loadingLiveData: LiveData<Boolean?>
    val playbackState: SingleLiveEvent<Boolean?>
    val engineStateLiveData: LiveData<EngineState?>
}
