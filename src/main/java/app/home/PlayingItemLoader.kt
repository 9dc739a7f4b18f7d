/*
 * Posts the record it finds to playRequests after setting recordNamed. If the id is unknown, it
 * returns without doing anything.
 */
package app.home

import com.belmerix.speechify2.screens.home.HomeViewModel

suspend fun HomeViewModel.loadPlayingItem(recordId: String) {
    val record = libraryRepository.getRecord(recordId) ?: return
    recordNamed = true
    playRequests.postValue(record)
}
