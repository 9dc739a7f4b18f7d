package app.home

import android.media.MediaPlayer
import android.speech.tts.TextToSpeech
import android.util.Log
import android.view.View
import com.belmerix.speechify2.R
import com.belmerix.speechify2.common.tts.models.Voice
import java.io.IOException

/**
 * A voice row's tap picks the voice and previews it (app.home.PlayerClickListener's kind 0, which
 * it shares with the upsell video and can't be built with): a device voice speaks a sample through
 * the on-device engine; any other plays its preview asset (audio/<name>.<ext>), started once
 * prepared (the first commit prepared it and never started it). The old and new rows are redrawn.
 */
class VoicePreviewClickListener(
    private val adapter: VoiceSettingsBottomSheet.VoiceListAdapter,
    private val voice: Voice,
    private val holder: VoiceSettingsBottomSheet.VoiceViewHolder,
) : View.OnClickListener {

    override fun onClick(view: View?) {
        adapter.mediaPlayer?.release()
        adapter.mediaPlayer = null
        adapter.listener.onVoiceSelected(voice, false)
        val previousPosition = adapter.getPositionOf(adapter.selectedVoice)
        adapter.selectedVoice = voice
        if (voice is Voice.LocalVoice) {
            val speech = adapter.speech ?: return
            holder.binding.root.setBackgroundResource(R.color.secondary_dark)
            speech.voice = voice.voice
            speech.speak(adapter.context.getString(R.string.voice_preview_sample), TextToSpeech.QUEUE_FLUSH, null, voice.name)
        } else {
            try {
                val descriptor = adapter.context.assets.openFd(voice.previewAssetPath)
                val player = MediaPlayer()
                player.setDataSource(descriptor.fileDescriptor, descriptor.startOffset, descriptor.length)
                player.setOnPreparedListener { it.start() }
                player.prepareAsync()
                adapter.mediaPlayer = player
            } catch (e: IOException) {
                Log.w("VoicePreview", "no preview for ${voice.name}", e)
            }
        }
        if (previousPosition != -1) adapter.notifyItemChanged(previousPosition)
        adapter.notifyItemChanged(adapter.getPositionOf(voice))
    }
}
