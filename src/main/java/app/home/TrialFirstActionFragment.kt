/*
 * Shows the trial first-action sheet at full height, plays a spoken greeting question and reports
 * which document type the user picks. The view model comes from the activity's store, so its state
 * outlives the sheet. Each time the view is created, the fragment resets that state, starts
 * playback and observes highlight and audio progress through the view lifecycle. A choice posts
 * its Record.Type and then dismisses the sheet.
 */
package app.home

import android.app.Dialog
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.createViewModelLazy
import androidx.lifecycle.viewModelScope
import app.camera.AnalyticsLogger
import app.camera.MapUtils
import app.billing.AppCoroutines
import app.billing.Resource
import app.di2.AnalyticsEventLogger
import app.di2.DebugLog
import app.storage.SettingsStore
import app.analytics.AnalyticsManager
import com.belmerix.speechify2.R
import com.belmerix.speechify2.databinding.FragmentTrialFirstActionBinding
import com.belmerix.speechify2.models.Record
import com.belmerix.speechify2.screens.home.TrialFirstActionViewModel
import javax.inject.Inject
import kotlinx.coroutines.launch

/** Bottom sheet that asks a trial user which kind of document to listen to first. */
class TrialFirstActionFragment :
    BaseHiltBottomSheetWithDialog() {

    companion object {
        const val DEFAULT_FLAG = 0
    }

    /**
     * Non-null only between onCreateView and onDestroyView; every !! use below relies on that.
     */
    var binding: FragmentTrialFirstActionBinding? = null

    /**
     * Scoped to the activity, so any component using the activity's store gets this same instance.
     */
    private val viewModel: TrialFirstActionViewModel by createViewModelLazy(
        TrialFirstActionViewModel::class,
        storeProducer = { requireActivity().viewModelStore },
        factoryProducer = { requireActivity().defaultViewModelProviderFactory }
    )

    @Inject
    lateinit var speechifyPreferences: SettingsStore

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        super.onCreateDialog(savedInstanceState).apply {
            // Expands the sheet to full height and disables dragging when it is shown.
            setOnShowListener(BottomSheetExpandListener)
        }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // Inflate the layout for this fragment
        binding =
            FragmentTrialFirstActionBinding.inflate(inflater)

        return binding?.root!!
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onPause() {
        super.onPause()
        // The player is paused whenever the sheet pauses, including on dismissal or when the app
        // goes to the background.
        viewModel.player.pause()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The activity-scoped view model keeps values from an earlier showing, so highlight and
        // audio state are reset before playback; postValue applies them later on the main thread.
        viewModel.highlightRangeState.postValue(Pair(Pair(0, 0), Pair(0, 0)))
        viewModel.audioResponseState.postValue(Resource.Loading())

        binding!!.imgClose.setOnClickListener {
            dismiss()
        }

        binding!!.apply {
            option1.setOnClickListener {
                onOptionSelected(Record.Type.FILE)
            }
            option2.setOnClickListener {
                onOptionSelected(Record.Type.WEB)
            }
            option3.setOnClickListener {
                onOptionSelected(Record.Type.TXT)
            }
            option4.setOnClickListener {
                onOptionSelected(Record.Type.SCAN)
            }
        }

        val userName = speechifyPreferences.userName
        val text =
            getString(R.string.trial_first_action_question, userName ?: "Hello")
        binding!!.heading.text = text

        // Playback starts on the IO dispatcher in the view model's scope, which outlives this
        // fragment.
        viewModel.viewModelScope.launch(AppCoroutines.io()) {
            viewModel.playAudio(text)
        }
        // Observers are bound to the view lifecycle, so they are removed when the view is
        // destroyed and binding is cleared.
        viewModel.highlightRange.observe(
            viewLifecycleOwner, TrialHighlightObserver(
                this, text
            )
        )
        viewModel.audioResponse.observe(viewLifecycleOwner, TrialProgressObserver(this))

        // logs the analytics event and writes it to the debug log
        val properties = emptyMap<String, Any>()
        DebugLog.appendAndLog(
            AnalyticsEventLogger.logEventAndBuild(
                properties,
                AnalyticsManager.getInstance(),
                "android_" + "trial_first_action_seen",
                "track: eventName: ",
                "trial_first_action_seen"
            ),
            ", properties : ", properties, ' ', "AnalyticsManagerLogging"
        )
    }

    fun onOptionSelected(type: Record.Type) {
        // Maps the type to an analytics label; FILE and PDF share import_pdf, and any other type
        // becomes unknown.
        val selectionState = when (type) {
            Record.Type.FILE, Record.Type.PDF -> {
                "import_pdf"
            }
            Record.Type.SCAN -> "scan_and_listen"
            Record.Type.TXT -> "paste_text_in_app"
            Record.Type.WEB -> "listen_online_article"
            else -> "unknown"
        }
        val properties = MapUtils.singletonMap("selection", selectionState)
        Log.d(
            "AnalyticsManagerLogging",
            AnalyticsLogger.logEventAndAppend(
                properties,
                AnalyticsManager.getInstance(),
                "android_" + "trial_first_action_used",
                "track: eventName: ",
                "trial_first_action_used"
            ).append(", properties : ").append(properties).append(' ').toString()
        )
        // Posted before dismiss() so the choice reaches the shared view model even as the sheet
        // closes.
        viewModel.recordTypeState.postValue(type)
        dismiss()
    }
}
