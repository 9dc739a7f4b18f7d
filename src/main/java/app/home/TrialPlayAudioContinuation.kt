/*
 * Stores the trial text before calling loadAndPlay, so the text is set before anything is loaded.
 */
package app.home

import com.belmerix.speechify2.screens.home.TrialFirstActionViewModel

// region free trial
suspend fun TrialFirstActionViewModel.playAudio(
    freeTrialContentText: String,
) {
    this.text = freeTrialContentText
    loadAndPlay()
}
// endregion
