/*
 * Rebuilds the voice settings list whenever the text-to-speech init status emits a result. Each
 * emitted value, whatever its number, regroups the view model's current voices into sections and
 * replaces the adapter's sections.
 */
package app.home

import kotlinx.coroutines.flow.FlowCollector

class VoiceSettingsSetupCollector(
    private val sheet: VoiceSettingsBottomSheet,
) {
    suspend fun run() {
        sheet.textToSpeechInitStatus.initResult.collect(AdapterRefresher(sheet))
    }

    class AdapterRefresher(
        private val sheet: VoiceSettingsBottomSheet,
    ) : FlowCollector<Int> {
        override suspend fun emit(value: Int) {
            sheet.adapter.setSections(VoiceSettingsBottomSheet.buildSections(sheet.viewModel().voices))
        }
    }
}
