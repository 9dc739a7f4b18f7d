package com.belmerix.speechify2.screens.zenveZo

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.analytics.AnalyticsManager
import app.di2.AppComponent
import com.belmerix.speechify2.MainApplication
import com.belmerix.speechify2.R
import com.belmerix.speechify2.databinding.ActivityZenvezoBinding

/**
 * Web page import. LinkPreviewFragment loads the page (the URL comes as EXTRA_TEXT) and its
 * script hands the text to the view model through the JS bridge; then WebPageTextPreviewFragment
 * lets the user edit title and text. Done closes with the pending web record's uid ("recordId"),
 * Close discards the import.
 */
class ZenveZoActivity : AppCompatActivity() {

    lateinit var binding: ActivityZenvezoBinding

    /** The fragments take this through activityViewModels(), so it names the factory. */
    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() = object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                val db = ((application as MainApplication).generatedComponent() as AppComponent).localDatabase.get()
                return ZenveZoViewModel(db.getPendingRecordItemsDao(), db.getPendingRecordZenveZoDao()) as T
            }
        }

    fun getViewModel(): ZenveZoViewModel = ViewModelProvider(this)[ZenveZoViewModel::class.java]

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityZenvezoBinding.inflate(layoutInflater)
        setContentView(binding.root)
        val viewModel = getViewModel()

        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.fragmentContainer, LinkPreviewFragment())
                .commitNow()
        }
        // the page's text arrived through the bridge: on to the preview
        viewModel.contentReady.observe(this) { ready ->
            if (ready == true) {
                supportFragmentManager.beginTransaction()
                    .replace(R.id.fragmentContainer, WebPageTextPreviewFragment())
                    .commit()
            }
        }
        // ObserverDispatcher kind 10: the pending web record's uid is the result
        viewModel.savedRecordId.observe(this) { recordId ->
            val properties = mapOf("type" to "web")
            AnalyticsManager.logEvent("android_web_import_finished", emptyMap())
            AnalyticsManager.logEvent("android_usage_document_imported", properties)
            Log.d("AnalyticsManagerLogging", "track: eventName: usage_document_imported, properties : $properties ")
            setResult(Activity.RESULT_OK, Intent().putExtra("recordId", recordId))
            finish()
        }
        intent.getStringExtra(Intent.EXTRA_TEXT)?.let { viewModel.loadWebPage(it.trim()) }
    }
}
