/*
 * save checks the text on the main thread, then writes two rows on the IO dispatcher and sets the
 * new uid back on the main thread. The parent row is inserted first because the id its insert
 * returns is what links the text row to it.
 */
package com.belmerix.speechify2.screens.text

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import app.billing.SingleLiveEvent
import app.localdb.PendingRecord
import app.localdb.PendingRecordDao
import app.localdb.PendingRecordText
import app.localdb.PendingRecordTextDao
import com.belmerix.speechify2.R
import com.belmerix.speechify2.models.Record
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.Date

/**
 * Pasted text becomes a pending TXT record (a PendingRecord plus its PendingRecordText), which Home
 * queues for ProcessPageWorker. [recordId] gets the pending record's uid (ObserverDispatcher kind
 * 9's value); [errorEvent] a message when the text is empty.
 */
class PasteTextViewModel(
    private val pendingRecordDao: PendingRecordDao,
    private val pendingRecordTextDao: PendingRecordTextDao,
) : ViewModel() {

    val recordId = SingleLiveEvent<Long>()
    val errorEvent = MutableLiveData<Int>()

    fun save(title: String?, text: String?) {
        // isNullOrBlank refuses null, "" and whitespace-only text alike; the title is not checked
        // here.
        if (text.isNullOrBlank()) {
            errorEvent.value = R.string.paste_text_empty_error
            return
        }
        viewModelScope.launch {
            val uid = withContext(Dispatchers.IO) {
                val uid = pendingRecordDao.insert(PendingRecord(Record.Type.TXT, Date()))
                // A blank title is stored as null, so "  " becomes null while "Notes" is kept as
                // it is.
                pendingRecordTextDao.insert(PendingRecordText(text, title?.takeIf { it.isNotBlank() }, uid, 0))
                uid
            }
            // viewModelScope runs on the main thread, which setValue requires; if the view model
            // is cleared during the save, this line is not reached.
            recordId.setValue(uid)
        }
    }

    class Factory(
        private val pendingRecordDao: PendingRecordDao,
        private val pendingRecordTextDao: PendingRecordTextDao,
    ) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T =
            PasteTextViewModel(pendingRecordDao, pendingRecordTextDao) as T
    }
}
