/*
 * Holds script lines, a resource id and an offset adjustment; toChunk turns them into an
 * OnboardingScriptChunk whose VoiceSource pairs the given voice with that resource id.
 */
package app.onboarding.listening

import com.belmerix.speechify2.common.tts.models.Voice

data class FallbackSupportedChunk(
  val value: List<String>,
  val fallbackCacheId: Int,
  val requiredOffsetAdjustment: Int = 3
) {
  constructor(value: String, fallbackCacheId: Int) : this(
    listOf(value),
    fallbackCacheId,
    3
  )

  fun toChunk(associatedVoice: Voice): OnboardingScriptChunk {
    return OnboardingScriptChunk(
      value,
      ChunkSource.VoiceSource(
        associatedVoice,
        fallbackCacheId
      ),
      requiredOffsetAdjustment
    )
  }
}
