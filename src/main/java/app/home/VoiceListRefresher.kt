package app.home

import app.di2.AppComponent
import app.di2.HiltApplicationBase

/**
 * Rebuilds the voice picker's sections each time the on-device engine reports its start (its
 * voices join the list then).
 */
class VoiceListRefresher(private val sheet: VoiceSettingsBottomSheet) {
    suspend fun run() {
        val component = (sheet.requireActivity().application as HiltApplicationBase).generatedComponent() as AppComponent
        component.ttsInitListener.get().initResult.collect {
            sheet.adapter.setSections(sheet.allSections())
            sheet.adapter.notifyDataSetChanged()
        }
    }
}
