/*
 * Implements WordUsageTracker by keeping two running word counts, general and free, as ints under
 * separate keys in the supplied SharedPreferences, read back with a default of 0.
 */
package app.storage

import android.content.SharedPreferences
import androidx.core.content.edit

class WordUsageStore(private val preferences: SharedPreferences) : WordUsageTracker {
    override fun clearWordCounts() {
        // Two separate edit blocks, so each reset is applied on its own.
        preferences.edit { putInt(KEY_WORDS_USED, 0) }
        preferences.edit { putInt(KEY_FREE_WORDS_USED, 0) }
    }

    override fun addWordsUsed(words: Int) =
        addCount(KEY_WORDS_USED, words)

    override fun addFreeWordsUsed(words: Int) =
        addCount(KEY_FREE_WORDS_USED, words)

    override fun getWordsUsed(): Int =
        preferences.getInt(KEY_WORDS_USED, 0)

    override fun getFreeWordsUsed(): Int =
        preferences.getInt(KEY_FREE_WORDS_USED, 0)

    /**
     * Reads the stored count, defaulting to 0, and writes the sum: 40 stored plus 15 stores 55.
     */
    private fun addCount(keyName: String, words: Int) {
        val count = preferences.getInt(keyName, 0)
        preferences.edit { putInt(keyName, count + words) }
    }

    companion object {
        private const val KEY_WORDS_USED = "WORDS_USED_NOT_SYNCED"
        private const val KEY_FREE_WORDS_USED = "WORDS_USED_NOT_SYNCED_FREE"
    }
}
