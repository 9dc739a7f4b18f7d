package app.home

import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.concurrent.futures.await
import androidx.work.workDataOf
import com.belmerix.speechify2.screens.home.HomeViewModel
import com.belmerix.speechify2.workers.ProcessPageWorker

/**
 * Enqueues a [ProcessPageWorker] for each visible
 * pending record, unless the latest unique work
 * has not finished yet
 * */
suspend fun schedulePendingRecordWorkers(homeViewModel: HomeViewModel) {
    val runningWorkers = homeViewModel.workManager.getWorkInfosForUniqueWork("ProcessUniqueWork").await()
    // Every entry is checked. If any is still unfinished, nothing is scheduled. An empty
    // result lets scheduling proceed.
    if (runningWorkers.any { !it.state.isFinished }) return
    homeViewModel.filterSuccessful(
        items = homeViewModel.libraryRepository.pendingRecordDao.getAll()
    ).map { pendingRecord ->
        val id = pendingRecord.pendingRecord.uid
        OneTimeWorkRequest.Builder(ProcessPageWorker::class.java)
            .addTag(id.toString())
            .setInputData(workDataOf("DATA_UID" to id))
            .build()
    }.forEach {
        homeViewModel.workManager.enqueueUniqueWork("ProcessUniqueWork", ExistingWorkPolicy.APPEND_OR_REPLACE, it)
    }
}
