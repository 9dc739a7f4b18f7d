/*
 * Fetches a record by id into the given LiveData, leaving it unchanged when no record is found.
 */
package app.home

import androidx.lifecycle.MutableLiveData
import com.belmerix.speechify2.models.Record
import com.belmerix.speechify2.screens.home.HomeViewModel

private suspend fun HomeViewModel.getRecord(id: String, liveData: MutableLiveData<Record>) {
    val record = libraryRepository.getRecord(id) ?: return
    liveData.value = record
}
