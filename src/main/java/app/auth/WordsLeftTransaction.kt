/*
 * Deducts the HD words spent from the stored wordsLeft value inside a Firebase transaction started
 * by syncWordsLeft. doTransaction lowers the value and clears the tracker's counts after stashing
 * both, and onComplete restores them if the write failed, then releases the repository's isSyncing
 * flag.
 */
package app.auth

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.MutableData
import com.google.firebase.database.Transaction
import kotlin.math.max

class WordsLeftTransaction(val wordsUsed: Int, val subscriptionRepository: SubscriptionRepository) : Transaction.Handler {

    private var savedWordsLeft = 0
    private var savedFreeWords = 0

    override fun doTransaction(currentData: MutableData): Transaction.Result {
        // An absent node commits unchanged, so nothing is deducted and the counts stay as they
        // are.
        if (currentData.value == null) {
            return Transaction.success(currentData)
        }

        var currentWordsLeft = currentData.getValue(Int::class.java) ?: 0
        // The result floors at zero: 1000 left minus 1200 used stores 0.
        currentWordsLeft = max(0, currentWordsLeft - wordsUsed)
        currentData.value = currentWordsLeft

        savedWordsLeft = wordsUsed
        // Both counts are cleared, so both are kept to put back if the write fails.
        savedFreeWords = subscriptionRepository.listener?.getFreeWordsUsed() ?: 0
        subscriptionRepository.listener?.clearWordCounts()

        return Transaction.success(currentData)
    }

    override fun onComplete(error: DatabaseError?, committed: Boolean, currentData: DataSnapshot?) {
        if (error != null || !committed) {
            subscriptionRepository.listener?.addWordsUsed(savedWordsLeft)
            subscriptionRepository.listener?.addFreeWordsUsed(savedFreeWords)
            savedWordsLeft = 0
            savedFreeWords = 0
        }
        subscriptionRepository.isSyncing = false
    }
}
