/*
 * Tells where a chunk's audio comes from: a voice with a resource id, or a resource id alone.
 */
package app.onboarding.listening

import com.belmerix.speechify2.common.tts.models.Voice

sealed class ChunkSource {
  class VoiceSource(val associatedVoice: Voice, val rawResourceId: Int) : ChunkSource()

  class RawSource(val rawResourceId: Int) : ChunkSource()
}
