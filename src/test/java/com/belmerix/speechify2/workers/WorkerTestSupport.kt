package com.belmerix.speechify2.workers

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.work.Data
import androidx.work.ForegroundUpdater
import androidx.work.ListenableWorker
import androidx.work.ProgressUpdater
import androidx.work.WorkerFactory
import androidx.work.WorkerParameters
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import com.belmerix.speechify2.MainApplication
import com.google.common.util.concurrent.Futures
import java.util.UUID
import java.util.concurrent.Executors
import kotlinx.coroutines.Dispatchers
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

/** Worker parameters as WorkManager would pass them, with the given input data. */
fun workerParams(input: Data = Data.EMPTY): WorkerParameters {
    val executor = Executors.newSingleThreadExecutor()
    return WorkerParameters(
        UUID.randomUUID(), input, emptyList(), WorkerParameters.RuntimeExtras(), 0, 0,
        executor, Dispatchers.Default, WorkManagerTaskExecutor(executor),
        object : WorkerFactory() {
            override fun createWorker(c: Context, n: String, p: WorkerParameters): ListenableWorker? = null
        },
        ProgressUpdater { _, _, _ -> Futures.immediateFuture(null) },
        ForegroundUpdater { _, _, _ -> Futures.immediateFuture(null) },
    )
}

/**
 * Builds the worker the way WorkManager does in the app: through MainApplication's configuration
 * (its WorkerFactory, which hands the class name to the di2 factories).
 */
fun MainApplication.createWorker(workerClass: Class<out ListenableWorker>, input: Data = Data.EMPTY): ListenableWorker =
    workManagerConfiguration.workerFactory.createWorkerWithDefaultFallback(this, workerClass.name, workerParams(input))!!

/** Sets whether the active network has internet access. */
fun Context.setOnline(online: Boolean) {
    val cm = getSystemService(ConnectivityManager::class.java)
    val caps = ShadowNetworkCapabilities.newInstance()
    if (online) shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
}

/** The result of a stand-in's task, waited for on the test (main) thread, where Tasks.await refuses. */
fun <T> com.google.android.gms.tasks.Task<T>.resultNow(): T {
    val deadline = System.currentTimeMillis() + 10_000
    while (!isComplete && System.currentTimeMillis() < deadline) {
        org.robolectric.shadows.ShadowLooper.idleMainLooper()
        Thread.sleep(10)
    }
    return result
}
