package app.home

import com.belmerix.speechify2.screens.home.HomeViewModel

suspend fun HomeViewModel.deletePendingRecords() {
    // Cancels the notification and tagged work before removing pending records.
    notificationManager.cancel(111)
    // the imports are queued as unique work under ProcessPageWorker.UNIQUE_WORK_NAME (the first
    // commit cancelled a tag no request carries)
    workManager.cancelUniqueWork(com.belmerix.speechify2.workers.ProcessPageWorker.UNIQUE_WORK_NAME)
    libraryRepository.deletePendingRecords()
}
