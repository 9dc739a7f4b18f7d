package app.home

import com.belmerix.speechify2.screens.home.HomeViewModel

private suspend fun HomeViewModel.deletePendingRecords() {
    // Cancels the notification and tagged work before removing pending records.
    notificationManager.cancel(111)
    workManager.cancelAllWorkByTag("ProcessUniqueWork")
    libraryRepository.deletePendingRecords()
}
