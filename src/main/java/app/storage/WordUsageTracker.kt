/*
 * Contract for adding to, reading and resetting a general and a free word count.
 */
package app.storage

interface WordUsageTracker {
    fun clearWordCounts()
    fun addWordsUsed(words: Int)
    fun addFreeWordsUsed(words: Int)
    fun getWordsUsed(): Int
    fun getFreeWordsUsed(): Int
}
