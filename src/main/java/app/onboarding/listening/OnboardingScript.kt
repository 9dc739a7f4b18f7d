/*
 * Contract for an onboarding listening script: its title, duration, ordered chunks, voice
 * selection, full text, word count, and per-step skip and completion checks.
 */
package app.onboarding.listening

import com.belmerix.speechify2.common.tts.models.Voice

interface OnboardingScript {
  fun getTitle(): String

  fun getDuration(): Long

  fun getChunks(): List<OnboardingScriptChunk>

  fun getDefaultVoice(): Voice

  fun updateVoice(voice: Voice): Boolean

  fun getFullText(): String

  fun isStepSkippable(step: Int): Boolean

  fun isStepComplete(step: Int): Boolean

  fun countWords(): Int
}
