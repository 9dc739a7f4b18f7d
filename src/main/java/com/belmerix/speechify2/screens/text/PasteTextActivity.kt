/*
 * The activity builds its binding, prefills the text field from a shared EXTRA_TEXT, and hands
 * Done to the view model. The view model answers through two LiveData: errorEvent, shown as a
 * snackbar, and recordId, which sets the result and closes the screen. The view model is created
 * lazily, but the observers in onCreate touch it first, so it exists before any button can be
 * pressed.
 */
package com.belmerix.speechify2.screens.text

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import app.analytics.AnalyticsManager
import app.di2.AppComponent
import com.belmerix.speechify2.MainApplication
import com.belmerix.speechify2.databinding.ActivityPasteTextBinding
import com.google.android.material.snackbar.Snackbar

/**
 * Paste text. Done saves the text as a pending record and closes with its uid ("recordId");
 * empty text is refused with a message; Close returns without a record.
 */
class PasteTextActivity : AppCompatActivity() {

    lateinit var binding: ActivityPasteTextBinding

    /**
     * ViewModelProvider keeps one instance per activity across recreation, so a save that is still
     * running survives a rotation.
     */
    val viewModel: PasteTextViewModel by lazy {
        val db = ((application as MainApplication).generatedComponent() as AppComponent).localDatabase.get()
        ViewModelProvider(this, PasteTextViewModel.Factory(db.getPendingRecordItemsDao(), db.getPendingRecordTextDao()))
            .get(PasteTextViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityPasteTextBinding.inflate(layoutInflater)
        setContentView(binding.root)

        intent.getStringExtra(Intent.EXTRA_TEXT)?.let { binding.pasteText.setText(it) }

        binding.closeButton.setOnClickListener {
            setResult(Activity.RESULT_CANCELED)
            finish()
        }
        binding.doneButton.setOnClickListener {
            viewModel.save(binding.pasteTitle.text?.toString(), binding.pasteText.text?.toString())
        }
        // The message is a string resource id, which Snackbar.make resolves to its text.
        viewModel.errorEvent.observe(this) { message ->
            Snackbar.make(binding.container, message, Snackbar.LENGTH_LONG).show()
        }
        // ObserverDispatcher kind 9: the pending record's uid is the result
        viewModel.recordId.observe(this) { recordId ->
            setResult(Activity.RESULT_OK, Intent().putExtra("recordId", recordId))
            // The result is set before finish so the caller receives it; the analytics calls after
            // finish still run, since finish only schedules the closing.
            finish()
            val properties = mapOf("type" to "text")
            AnalyticsManager.logEvent("android_paste_text_completed", emptyMap())
            AnalyticsManager.logEvent("android_usage_document_imported", properties)
            Log.d("AnalyticsManagerLogging", "track: eventName: usage_document_imported, properties : $properties ")
        }
    }
}
