/*
 * Plays a short spoken sample of a local voice in the voice settings list. play synthesizes a
 * greeting naming the voice and its accent into tempFile, then plays audio through the adapter's
 * shared media player from stream. It then refreshes the tapped row and the voice's row and marks
 * the view holder as selected. Failures in either stage are swallowed, so the user sees nothing
 * when a sample fails.
 */
package app.home

import android.os.Bundle
import androidx.recyclerview.widget.RecyclerView
import app.encoding.TransportUtils
import app.callbacks.TtsFileSynthesizer
import com.belmerix.speechify2.common.tts.models.Voice
import java.io.File
import java.io.FileInputStream
import app.home.VoiceSettingsBottomSheet.VoiceListAdapter as SettingsAdapter

class VoiceSamplePlayer(
    private val adapter: SettingsAdapter,
    private val voice: Voice,
    private val tempFile: File,
    private val stream: FileInputStream,
    private val position: Int,
    private val callback: VoiceSettingsBottomSheet.VoiceViewHolder,
) {


    suspend fun play() {
        try {
            // The cast throws for voices that are not local, and the outer catch then ends play
            // without a sample.
            val localVoice = (voice as Voice.LocalVoice).voice

            // No extra synthesis parameters are passed.
            val props: Bundle = Bundle.EMPTY

            val counterText =
                "Hi! My name is " + TransportUtils.voiceDisplayName(localVoice) + ". I am a ${voice.accent} voice."


            TtsFileSynthesizer.synthesizeToFile(
                adapter.speech!!,
                counterText,
                props,
                tempFile,
                voice.name
            )

            try {
                // The player reads from stream's file descriptor; a null mediaPlayer skips all
                // three steps.
                adapter.mediaPlayer?.setDataSource(stream.fd)
                adapter.mediaPlayer?.prepare()
                adapter.mediaPlayer?.start()
                // A row passed as NO_POSITION is not refreshed.
                if (position != RecyclerView.NO_POSITION) {
                    adapter.notifyItemChanged(position)

                }

                callback.showSelectedState()

                // Update the playing voice position
                val pos = adapter.getPositionOf(voice)
                // The voice's current row is looked up again and refreshed, which may differ from
                // position if the list changed.
                adapter.notifyItemChanged(pos)
            } catch (e: Exception) {
                // Playback failures of the sample are ignored
            }
        } catch (e: Exception) {
            // Synthesis failures of the sample are ignored
        }
    }
}
