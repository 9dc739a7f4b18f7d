/*
 * Saves the reading position when playback stops: called with the playing flag, it returns while
 * playing. Otherwise it writes the current character index to the loaded record's document under
 * items, and does nothing without a record.
 */
package app.notifications.observe

import android.util.Log
import com.belmerix.speechify2.notifications.PlayerService

class LastReadPositionSaver(
    private val service: PlayerService,
) : Function1<Boolean, Unit> {
    override fun invoke(
        isPlaying: Boolean,
    ) {
        if (isPlaying) return

        with(service.viewModel) {
            val record = record.value ?: return

            Log.i("playervm", "save last read char ${currentPosition.charIndex}")
            // Persist the reading position on the library item
            firestoreRepository.firestore
                .collection("items")
                .document(record.id)
                .update(mapOf("lastReadCharIndex" to currentPosition.charIndex))
        }
    }
}
