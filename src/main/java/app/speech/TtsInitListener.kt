/*
 * Publishes the TextToSpeech initialization status through a StateFlow.
 */
package app.speech

import android.speech.tts.TextToSpeech
import kotlinx.coroutines.flow.MutableStateFlow

class TtsInitListener : TextToSpeech.OnInitListener {
    /**
     * Holds -2 until onInit stores the status.
     */
    val initResult: MutableStateFlow<Int> = MutableStateFlow(-2)

    override fun onInit(status: Int) {
        initResult.value = status
    }
}
