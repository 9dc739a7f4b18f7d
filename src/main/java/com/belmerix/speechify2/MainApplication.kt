package com.belmerix.speechify2

import android.content.Context
import androidx.work.Configuration
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ListenableWorker
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerFactory
import androidx.work.WorkerParameters
import app.di2.AppComponent
import app.di2.AddDocumentReminderWorkerFactory
import app.di2.CompleteOnboardingReminderWorkerFactory
import app.di2.DiscountOfferReminderWorkerFactory
import app.di2.DripLogWorkerFactory
import app.di2.ListenReminderWorkerFactory
import app.di2.ProcessPageWorkerFactory
import app.di2.UpdatePageWorkerFactory
import app.di2.HiltApplicationBase
import com.belmerix.speechify2.workers.AddDocumentReminderWorker
import com.belmerix.speechify2.workers.CompleteOnboardingReminderWorker
import com.belmerix.speechify2.workers.DiscountOfferReminderWorker
import com.belmerix.speechify2.workers.DripLogWorker
import com.belmerix.speechify2.workers.ListenReminderWorker
import com.belmerix.speechify2.workers.ProcessPageWorker
import com.belmerix.speechify2.workers.UpdatePageWorker
import com.google.firebase.FirebaseApp
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import java.util.concurrent.TimeUnit

/**
 * The application. HiltApplicationBase builds the app's component (app.di2.AppComponent) and
 * injects this before onCreate runs. WorkManager starts on demand with the app's worker factories.
 */
class MainApplication : HiltApplicationBase(), Configuration.Provider {

    override fun onCreate() {
        super.onCreate()
        // Options come from the google_app_id / google_api_key / project_id string resources.
        if (FirebaseApp.getApps(this).isEmpty()) {
            FirebaseApp.initializeApp(this)
        }
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(R.xml.remote_config_defaults)
        // what the parsers need: PDFBox's resources and ML Kit (whose init provider comes from a
        // library manifest, which is not merged here)
        com.tom_roush.pdfbox.android.PDFBoxResourceLoader.init(this)
        com.google.mlkit.common.sdkinternal.MlKitContext.initializeIfNeeded(this)
    }

    /**
     * Queues DripLogWorker (TaskType.DripLog) to upload the drip events DripManager stores, every
     * hour under one unique name: each start (the launcher calls this) keeps the queued work. A
     * failed upload retries.
     */
    fun scheduleDripUpload() {
        WorkManager.getInstance(this).enqueueUniquePeriodicWork(
            DripLogWorker.UNIQUE_WORK_NAME, ExistingPeriodicWorkPolicy.KEEP,
            PeriodicWorkRequestBuilder<DripLogWorker>(1, TimeUnit.HOURS).build())
    }

    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder().setWorkerFactory(AppWorkerFactory(generatedComponent() as AppComponent)).build()

    /**
     * Builds the workers that take the component's singletons through the di2 factories (TrialReminderWorker
     * takes only the context and parameters, so WorkManager's default factory builds it); null leaves
     * the rest to WorkManager.
     */
    private class AppWorkerFactory(private val component: AppComponent) : WorkerFactory() {
        override fun createWorker(
            appContext: Context,
            workerClassName: String,
            workerParameters: WorkerParameters,
        ): ListenableWorker? = when (workerClassName) {
            CompleteOnboardingReminderWorker::class.java.name ->
                CompleteOnboardingReminderWorkerFactory(component).create(appContext, workerParameters)
            ListenReminderWorker::class.java.name ->
                ListenReminderWorkerFactory(component).create(appContext, workerParameters)
            com.belmerix.speechify2.workers.ProcessPageWorker::class.java.name ->
                app.di2.ProcessPageWorkerFactory(component).create(appContext, workerParameters)
            AddDocumentReminderWorker::class.java.name ->
                AddDocumentReminderWorkerFactory(component).create(appContext, workerParameters)
            DiscountOfferReminderWorker::class.java.name ->
                DiscountOfferReminderWorkerFactory(component).create(appContext, workerParameters)
            DripLogWorker::class.java.name ->
                DripLogWorkerFactory(component).create(appContext, workerParameters)
            UpdatePageWorker::class.java.name ->
                UpdatePageWorkerFactory(component).create(appContext, workerParameters)
            ProcessPageWorker::class.java.name ->
                ProcessPageWorkerFactory(component).create(appContext, workerParameters)
            else -> null
        }
    }
}
