/*
 * Pairs script lines with an audio source; equality compares that source by reference, not
 * content.
 */
package app.onboarding.listening

data class OnboardingScriptChunk(
  val value: List<String>,
  val scriptSource: ChunkSource,
  val requiredOffsetAdjustment: Int = 3
)
