package com.belmerix.speechify2.screens.zenveZo

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import com.belmerix.speechify2.R
import com.belmerix.speechify2.databinding.FragmentWebpageTextPreviewBinding
import listeners.ButtonClickListener
import zenvezo.bridge.ContentTextWatcher
import zenvezo.bridge.TitleTextWatcher
import observers.DoneEventObserver
import org.json.JSONObject
import app.analytics.AnalyticsManager

/**
 * A [Fragment] subclass in charge of displaying the imported web page's text
 * so the user can revise if necessary.
 */
// public: the text watchers take it, and the fragment manager re-creates it by reflection
class WebPageTextPreviewFragment : Fragment() {

    var binding: FragmentWebpageTextPreviewBinding? = null
    /** The text watchers and the button listener read it. */
    val viewModel by activityViewModels<ZenveZoViewModel>()

    /**
     * The text watchers receive this fragment and can read and set these flags.
     */
    var hasEditedText: Boolean = false
    var hasEditedTitle: Boolean = false

    companion object {
        /**
         * The close button passes this value (0) and the done button passes 1, and
         * ButtonClickListener tells them apart by it.
         */
        const val DEFAULT_STATE = 0
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = inflater.inflate(R.layout.fragment_webpage_text_preview, null, false).run {
            FragmentWebpageTextPreviewBinding.bind(this)
        }

        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Logged each time the view is created, including after recreation.
        val eventName = "web_import_editing_started"
        val properties = emptyMap<String, Any>()
        AnalyticsManager.getInstance().logEvent("android_$eventName", JSONObject(properties))
        Log.d("AnalyticsManagerLogging", "track: eventName: $eventName, properties : $properties ")

        binding?.closeButton?.setOnClickListener(ButtonClickListener(this, DEFAULT_STATE))

        binding?.doneButton?.setOnClickListener(ButtonClickListener(this, 1))

        // Both fields are filled before the watchers below are attached, so this prefill does not
        // reach them.
        binding?.previewText?.setText(viewModel.previewText.value)

        binding?.previewTitle?.setText(viewModel.previewTitle.value)

        // focus the title with the cursor at its start
        binding?.previewTitle?.requestFocus()
        binding?.previewTitle?.setSelection(0)

        val textWatcher = ContentTextWatcher(this)
        binding?.previewText?.addTextChangedListener(textWatcher)

        val titleWatcher = TitleTextWatcher(this)
        binding?.previewTitle?.addTextChangedListener(titleWatcher)

        // Tied to the view lifecycle, so the observer stops when the view is destroyed, not the
        // fragment.
        viewModel.doneEvent.observe(viewLifecycleOwner, DoneEventObserver(this))
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }
}
