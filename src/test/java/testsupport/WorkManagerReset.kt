package testsupport

import androidx.work.impl.WorkManagerImpl
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * WorkManager keeps its instance in statics across Robolectric's applications. An instance the app
 * already made (the launcher queues the drip upload) first finishes its start-up checks
 * (ForceStopRunnable, on its serial task thread), so they can't reschedule the next instance's work
 * in the same database.
 */
fun forgetWorkManager() {
    WorkManagerImpl.getInstance()?.workTaskExecutor?.let { executor ->
        val idle = CountDownLatch(1)
        executor.executeOnTaskThread { idle.countDown() }
        idle.await(10, TimeUnit.SECONDS)
    }
    for (name in listOf("sDelegatedInstance", "sDefaultInstance")) {
        WorkManagerImpl::class.java.getDeclaredField(name).apply { isAccessible = true }.set(null, null)
    }
}
