package testsupport

import androidx.work.impl.WorkManagerImpl
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * WorkManager keeps its instance in statics across Robolectric's applications. An instance the app
 * already made (the launcher queues the drip upload) first finishes what it queued on its serial
 * task thread (start-up checks, enqueues): they can't then reschedule the next instance's work in the
 * same database, nor reach a database Robolectric closed after the test (an uncaught error there
 * ends the test JVM through Crashlytics' handler). Tests that launch the launcher call this after.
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
