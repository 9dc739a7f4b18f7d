/*
 * A bottom sheet that lists text-to-speech voices in sections, with Featured first and English
 * accents next, and lets the user preview and pick one. onViewCreated resolves the saved voice,
 * builds the adapter from the grouped voices, and wires the Done button, the search field and a
 * refresh coroutine. Rows report a choice through voiceListener into selectedVoice, and onDismiss
 * uses that field to tell whether anything was chosen. The adapter owns the preview MediaPlayer,
 * which onDestroy releases.
 */
package app.home

import android.content.Context
import android.content.DialogInterface
import android.media.MediaPlayer
import android.os.Bundle
import android.speech.tts.TextToSpeech
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.lifecycle.lifecycleScope
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.billing.AppCoroutines
import com.belmerix.speechify2.databinding.VoiceItemBinding
import com.belmerix.speechify2.databinding.BottomsheetSelectVoiceBinding
import com.belmerix.speechify2.databinding.SectionHeaderBinding
import app.sections.SectionDividerDecoration
import app.sections.SectionedAdapter
import app.sections.Identifiable
import app.speech.TtsInitListener
import com.belmerix.speechify2.R
import com.belmerix.speechify2.common.tts.models.Voice
import com.belmerix.speechify2.screens.shared.SharedViewModel
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import java.util.Locale

class VoiceSettingsBottomSheet : BaseHiltBottomSheetWithMenu() {

    companion object {
        /**
         * A single shared instance, used by groupVoices to order the accent sections.
         */
        private val featuredFirstComparator = FeaturedAccentComparator()
    }

    // Groups voices by accent, English accents first, below a "Featured" section
    private object VoiceGrouper {
        /**
         * Groups voices by accent. Each accent section drops featured voices and is sorted by
         * VoicePremiumComparator. Then all featured voices from every accent go into a "Featured"
         * section at index 0. An accent whose voices are all featured still gets an empty section.
         * Example: A (English - US, featured), B (French), C (English - US) gives Featured [A],
         * English - US [C], French [B].
         */
        fun groupVoices(speech: TextToSpeech?): List<SectionedAdapter.Section<Voice>> {
            val voices = Voice.values(speech)
            return voices
                .groupBy { it.accent }
                .map { (accent, accentVoices) ->
                    val voiceList = accentVoices
                        .filter { !it.isFeatured }
                        .sortedWith(VoicePremiumComparator())
                    SectionedAdapter.Section(
                        accent,
                        voiceList
                    )
                }
                .sortedWith(featuredFirstComparator)
                .toMutableList()
                .apply {
                    add(
                        0,
                        SectionedAdapter.Section(
                            "Featured",
                            voices.filter { it.isFeatured }
                        )
                    )
                }
        }

        fun isEnglishGroup(group: SectionedAdapter.Section<Voice>): Boolean {
            // This is a case-insensitive substring test. A name such as "English" with no " -"
            // does not count as an English group.
            return group.name.lowercase(Locale.ROOT).contains("english -")
        }
    }

    // Comparator for sorting groups
    private class FeaturedAccentComparator : Comparator<SectionedAdapter.Section<Voice>?> {
        /**
         * Only English versus non-English is ranked. Nulls and same-kind pairs return 0, so the
         * stable sortedWith keeps groupBy's first-seen order within each kind.
         */
        override fun compare(a: SectionedAdapter.Section<Voice>?, b: SectionedAdapter.Section<Voice>?): Int {
            return when {
                a == null || b == null -> 0
                VoiceGrouper.isEnglishGroup(a) && !VoiceGrouper.isEnglishGroup(b) -> -1
                !VoiceGrouper.isEnglishGroup(a) && VoiceGrouper.isEnglishGroup(b) -> 1
                VoiceGrouper.isEnglishGroup(a) && VoiceGrouper.isEnglishGroup(b) -> 0
                else -> 0
            }
        }
    }

    /**
     * Scoped to the activity, so events posted here reach the activity's other observers of the
     * same model.
     */
    val sharedViewModel by activityViewModels<SharedViewModel>()

    /** What Home's observer (kind 13) hands the sheet when it opens it: playing before (it pauses the player). */
    @JvmField var wasPlaying: Boolean? = null

    /** Set by onboarding (OnboardingObserver kind 8): opened from the listening step, in its compact form. */
    @JvmField
    var fromOnboarding = false
    @JvmField
    var compactMode = false
    @JvmField
    var binding: BottomsheetSelectVoiceBinding? = null
    private var speechHelper: TtsInitListener? = null
    /**
     * Stays null until a row reports a choice. It is separate from the adapter's own
     * selectedVoice.
     */
    var selectedVoice: Voice? = null
    lateinit var adapter: VoiceListAdapter
    private var pendingRefresh: Boolean = false

    interface VoiceSelectionListener {
        fun onVoiceSelected(voice: Voice, selected: Boolean)
        fun onPauseRequested()
    }

    private val voiceListener = object : VoiceSelectionListener {
        // Only the voice is stored; the selected flag is ignored.
        override fun onVoiceSelected(voice: Voice, selected: Boolean) {
            selectedVoice = voice
        }

        override fun onPauseRequested() {
            sharedViewModel.events.setValue(SharedViewModel.SettingsAction.REQUEST_PAUSE)
        }
    }

    // The root view depends on which header layout the binding holds
    class GroupHeaderViewHolder(val binding: SectionHeaderBinding) : RecyclerView.ViewHolder(
        binding.root
    )

    class VoiceViewHolder(@JvmField val binding: VoiceItemBinding) :
            RecyclerView.ViewHolder(binding.root) {
        /**
         * Scopes this row's progress-polling coroutine and is replaced on every bind.
         */
        @JvmField var job: CompletableJob = Job()

        fun showSelectedState() {
            binding.progressBarSelection.visibility = View.INVISIBLE
            binding.imageViewSelected.visibility = View.VISIBLE
            binding.root.setBackgroundResource(R.color.secondary_dark)
        }
    }

    /**
     * The sections are computed once, in the constructor, from the engine passed in. Row selection
     * compares each voice to selectedVoice with ==.
     */
    class VoiceListAdapter(
        @JvmField var selectedVoice: Voice,
        val listener: VoiceSelectionListener,
        val speech: TextToSpeech?,
        @JvmField val context: Context
    ) :
        SectionedAdapter<VoiceViewHolder, GroupHeaderViewHolder, Voice, SectionedAdapter.Section<Voice>>(VoiceGrouper.groupVoices(speech)) {

        /**
         * One player is shared by all rows. Only the selected row polls and starts it.
         */
        @JvmField var mediaPlayer: MediaPlayer? = null

        override fun bindItem(holder: VoiceViewHolder, item: Voice) {
            val voiceViewHolder = holder as VoiceViewHolder
            val voice = item as Voice

            val selected = voice == selectedVoice

            val mediaPlayer = this.mediaPlayer

            val playerClickListener =
                    PlayerClickListener(this, voice, voiceViewHolder)

            with(voiceViewHolder) {
                // Holders are recycled, so the previous poll loop is cancelled here. Without that
                // it would keep writing progress into a row now showing another voice.
                job.cancel()
                job = Job()
                binding.avatarImageView.setImageResource(voice.flag)
                binding.root.setOnClickListener(playerClickListener)
                binding.voiceName.text = voice.displayName
                // Shows the locale's display language and the gender's name, separated by a space.
                binding.voiceLanguage.text = "${voice.locale.displayLanguage} ${voice.gender.name}"
                binding.root.setBackgroundResource(if (selected) R.color.secondary_dark else R.color.white)
                binding.imageViewSelected.visibility = if (!selected) View.INVISIBLE else View.VISIBLE
                binding.txtBetaTag.visibility = if (voice.isBeta) View.VISIBLE else View.GONE
                // Resets progress that a recycled holder may still show from its last voice.
                binding.progressBar.progress = 0
                binding.premiumIcon.visibility =
                    if (voice.isPremium) View.VISIBLE else View.GONE
                binding.progressBarSelection.visibility = View.INVISIBLE

                if (selected && mediaPlayer != null) {
                    // A duration of -1 means the player reports no known duration. Any exception
                    // thrown while reading it also leaves the bar indeterminate.
                    binding.progressBar.isIndeterminate = try {
                        mediaPlayer.duration == -1
                    } catch (e: Exception) {
                        true
                    }
                    binding.progressBar.progress = 0
                    // Polls every 100 ms on the main context until the row's job is cancelled.
                    // Example: a position of 1500 of 6000 gives 0.25, so progress is 250.
                    // Exceptions are skipped and polling continues.
                    CoroutineScope(AppCoroutines.mainContext() + job).launch {
                        while (isActive) {
                            delay(100)
                            try {
                                val ratio =
                                        mediaPlayer.currentPosition.toFloat() / mediaPlayer.duration
                                val int = (ratio * 1000f).toInt()
                                binding.progressBar.progress = int
                            } catch (e: Exception) {
                                // ignore
                            }
                        }
                    }
                    // Leaves indeterminate mode only when the player is already playing once it is
                    // prepared.
                    // The row starts the preview once it is prepared (as MediaPreparedListener's
                    // kind 0 does; nothing started it before).
                    mediaPlayer.setOnPreparedListener {
                        // Playback starts as soon as preparation ends, and isPlaying is checked
                        // only after start.
                        it.start()
                        if (it.isPlaying) {
                            binding.progressBar.isIndeterminate = false
                        }
                    }
                }
            }
        }

        override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
            super.onViewDetachedFromWindow(holder)
            if (holder is VoiceViewHolder) {
                // Stops the poll loop for rows that leave the screen.
                holder.job.cancel()
            }
        }
    }

    /** Every voice the engine offers, in the list's sections (the search filters these). */
    fun allSections(): List<SectionedAdapter.Section<Voice>> = VoiceGrouper.groupVoices(sharedViewModel.getTtsIfReady())

    override fun onCancel(dialog: DialogInterface) {
        // Posts the dismiss event without checking selectedVoice.
        sharedViewModel.events.setValue(SharedViewModel.SettingsAction.DISMISS_VOICE_SETTINGS)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflated with no parent. The binding stays set after onDestroyView, which only detaches
        // the adapter.
        binding = BottomsheetSelectVoiceBinding.bind(inflater.inflate(R.layout.bottomsheet_select_voice, null, false))
        return binding!!.root
    }

    override fun onDestroy() {
        super.onDestroy()
        try {
            // An IllegalStateException from release is ignored.
            adapter.mediaPlayer?.release()
        } catch (e: IllegalStateException) {
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding!!.voiceList.adapter = null
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // A null here means no row reported a choice while the sheet was open.
        if (selectedVoice == null) {
            sharedViewModel.events.setValue(SharedViewModel.SettingsAction.DISMISS_VOICE_SETTINGS)
        }
    }


    override
    fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The saved preference must resolve to a voice, otherwise !! throws a
        // NullPointerException.
        val selectedVoice = Voice.getVoice(sharedViewModel.getTtsIfReady(), sharedViewModel.preferences.selectedVoice)!!
        // The adapter starts from the saved voice, while the sheet's own selectedVoice stays null
        // until a row reports a choice.
        adapter = VoiceListAdapter(
            selectedVoice,
            voiceListener,
            sharedViewModel.getTtsIfReady(),
            requireContext()
        )
        binding!!.voiceList.adapter = adapter
        // A span count of 1 gives a single column.
        binding!!.voiceList.layoutManager = GridLayoutManager(context, 1)
        // The decoration gets the adapter so it can place dividers by section.
        binding!!.voiceList.addItemDecoration(SectionDividerDecoration(context, adapter))
        binding!!.btnDone.setOnClickListener(VoiceDoneClickListener(this))

        // Runs in the view's lifecycle scope, so it is cancelled when the view is destroyed.
        viewLifecycleOwner.lifecycleScope.launch { VoiceListRefresher(this@VoiceSettingsBottomSheet).run() }

        // Search suggestions are the distinct accents sorted alphabetically. For example, French,
        // English - US, French becomes English - US, French.
        val accents = Voice.values(sharedViewModel.getTtsIfReady()).map { it.accent }.distinct().sorted()
        binding!!.etSearch.setAdapter(SuggestionAdapter(this, requireContext(), accents.toMutableList()))
        // The editor action and text watchers each receive this sheet.
        binding!!.etSearch.setOnEditorActionListener(VoiceSearchActionListener(this))


        binding!!.etSearch.addTextChangedListener(
            VoiceSearchWatcher(this)
        )
    }

}
