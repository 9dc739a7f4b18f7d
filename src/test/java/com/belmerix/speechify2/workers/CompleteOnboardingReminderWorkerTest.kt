/*
 * Runs the onboarding-reminder worker directly, built by CompleteOnboardingReminderWorkerFactory
 * from the app's component with hand-made WorkerParameters. The test reads posted notifications
 * through the NotificationManager's shadow. While the ONBOARDING_COMPLETED preference is unset,
 * the worker posts notification 1101 with the onboarding title. Once the preference is true, the
 * worker still succeeds but posts nothing.
 */
package com.belmerix.speechify2.workers

import android.app.NotificationManager
import android.content.Context
import androidx.work.Data
import androidx.work.ForegroundUpdater
import androidx.work.ListenableWorker
import androidx.work.ProgressUpdater
import androidx.work.WorkerFactory
import androidx.work.WorkerParameters
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import app.di2.AppComponent
import app.di2.CompleteOnboardingReminderWorkerFactory
import com.belmerix.speechify2.MainApplication
import com.google.common.util.concurrent.Futures
import java.util.UUID
import java.util.concurrent.Executors
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CompleteOnboardingReminderWorkerTest {

    /**
     * JUnit creates a new instance for each test, so these fields read each test's own Robolectric
     * application.
     */
    private val app = RuntimeEnvironment.getApplication() as MainApplication
    private val component = app.generatedComponent() as AppComponent
    private val notifications = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    private fun runWorker(): ListenableWorker.Result {
        val executor = Executors.newSingleThreadExecutor()
        // Empty input data, zero run-attempt count and generation, and updaters returning
        // completed futures. The inline WorkerFactory creates nothing, because the worker is built
        // by its own factory.
        val params = WorkerParameters(
            UUID.randomUUID(), Data.EMPTY, emptyList(), WorkerParameters.RuntimeExtras(), 0, 0,
            executor, Dispatchers.Default, WorkManagerTaskExecutor(executor),
            object : WorkerFactory() {
                override fun createWorker(c: Context, n: String, p: WorkerParameters): ListenableWorker? = null
            },
            ProgressUpdater { _, _, _ -> Futures.immediateFuture(null) },
            ForegroundUpdater { _, _, _ -> Futures.immediateFuture(null) },
        )
        val worker = CompleteOnboardingReminderWorkerFactory(component).create(app, params)
        // doWork is a suspend function, so runBlocking waits for its result on the test thread.
        return runBlocking { worker.doWork() }
    }

    @Test
    fun remindsWhileOnboardingIsUnfinished() {
        assertEquals(ListenableWorker.Result.success(), runWorker())
        val posted = shadowOf(notifications).getNotification(1101)
        assertNotNull(posted)
        assertEquals(
            app.getString(com.belmerix.speechify2.R.string.notification_title_complete_onboarding),
            shadowOf(posted).contentTitle,
        )
    }

    @Test
    fun staysQuietOnceOnboardingIsCompleted() {
        // commit writes synchronously, so the flag is in place before the worker reads it.
        component.preferences.get().preferences.edit().putBoolean("ONBOARDING_COMPLETED", true).commit()
        assertEquals(ListenableWorker.Result.success(), runWorker())
        assertNull(shadowOf(notifications).getNotification(1101))
    }
}
