package app.home

import android.view.View

/**
 * The voice picker's Done: the picked voice becomes the app's voice (SharedViewModel, stored in the
 * settings; playback goes on in it), the sheet closes and the preview player is released
 * (app.home.ClickListener's kind 1, which merges seven screens' clicks and can't be built).
 */
class VoiceDoneClickListener(private val sheet: VoiceSettingsBottomSheet) : View.OnClickListener {
    override fun onClick(view: View?) {
        sheet.selectedVoice?.let { sheet.sharedViewModel.setVoice(it, true) }
        sheet.dismiss()
        sheet.adapter.mediaPlayer?.release()
        sheet.adapter.mediaPlayer = null
    }
}
