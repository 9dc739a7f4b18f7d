/*
 * Receives LiveData updates for a listen bottom sheet and applies each one to that sheet's views,
 * its text adapter and its playback state. Each instance handles one kind of update, fixed at
 * construction by an integer: record changes, connectivity, reader font and theme, loaded pages,
 * titles and subtitles, progress, word scrolling, engine state, play state, resume notices and
 * subscription prompts. Every branch works on the same sheet through `with(sheet)`, reading and
 * writing its shared fields such as currentItem, job, isSeeking, lastScrollTime and
 * pendingPosition. Snackbars are built the same way in three branches: inflated hidden, added to
 * the sheet's snackbar container, then handed to a TransitionOverlay that shows and removes them.
 */
package app.home

import android.content.SharedPreferences
import android.content.res.ColorStateList
import android.graphics.Rect
import android.graphics.RectF
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Observer
import app.analytics.AnalyticsManager
import app.billing.AppCoroutines
import app.billing.ReaderSettings
import app.billing.Resource
import app.billing.TransitionOverlay
import app.notifications.observe.PlayerEvent.SubscriptionPrompt
import app.longtext.LongTextAdapter
import app.theme.resolveColor
import app.upsell.UpsellBottomSheetFragment
import androidx.core.os.bundleOf
import app.views.setTint
import com.belmerix.speechify2.R
import com.belmerix.speechify2.common.tts.models.EngineState
import com.belmerix.speechify2.common.tts.models.PlayerPosition
import com.belmerix.speechify2.common.tts.models.Voice
import com.belmerix.speechify2.models.Record
import com.belmerix.speechify2.screens.home.HomeActivity
import com.belmerix.speechify2.screens.home.ListenBottomSheet
import com.belmerix.speechify2.screens.shared.SharedViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.json.JSONObject
import java.util.Date

/**
 * Observer for one sheet; kind selects the single branch of onChanged that runs, so the value it
 * receives must have the type that branch casts to, or the cast throws.
 */
internal class ListenSheetObserver(
    private val sheet: ListenBottomSheet,
    private val kind: Int,
) : Observer<Any?> {

    /**
     * Throws NullPointerException when the sheet's binding is null, so every branch assumes the
     * sheet's view still exists when a value arrives.
     */
    private fun ListenBottomSheet.binding() = binding!!

    /**
     * Dispatches on kind and casts the untyped value to the type that branch expects; kinds 0 to
     * 18 have their own branches and any other kind is treated as a subscription prompt.
     */
    @Suppress("UNCHECKED_CAST")
    override fun onChanged(value: Any?) {
        when (kind) {
            0 -> with(sheet) {
                // A null pair ends the update early, before any analytics or view changes.
                val pair = value as Pair<Record, Boolean>? ?: return
                val (record, silentReload) = pair
                // Progress is logged for the record being replaced, so its seek bar value is read
                // before the reset below sets it to zero.
                currentItem?.let {
                    val properties = mapOf(
                        "progress" to binding().seekBar.progress,
                        "recordId" to (it.id ?: "")
                    )
                    AnalyticsManager.getInstance().logEvent("android_" + "document_progress", JSONObject(properties))
                    Log.d("AnalyticsManagerLogging", "track: eventName: document_progress, properties : $properties ")
                }
                currentItem = record
                // Cancelling the old job stops any cover load still running for the previous
                // record; the new job becomes the parent of this record's cover coroutine.
                job?.cancel()
                job = Job()
                // Empty rectangles clear the previous record's word and line highlight; invalidate
                // makes the cleared state draw.
                binding().highlightView.apply {
                    wordRect = RectF()
                    lineRect = RectF()
                    invalidate()
                }
                currentItem?.charIndex
                binding().contentContainer.visibility = View.VISIBLE
                binding().titleText.text = record.title
                // The two built-in records get no cover art; every other id loads its cover on the
                // main context under the new job.
                when(record.id){
                    "storyOfFounder" -> {
                        adapter.setCoverArt(null)
                    }
                    "tutorial" -> {
                        adapter.setCoverArt(null)
                    }
                    else -> {
                        CoroutineScope(job!! + AppCoroutines.mainContext()).launch {
                            setupCover(record)
                        }
                    }
                }
                binding().seekBar.progress = 0
                binding().textList.scrollToPosition(0)
                binding().noTextMessage.visibility = View.GONE
                // Demo articles cannot be edited or opened for more options, so those controls are
                // both disabled and hidden for them.
                binding().moreOptionsButton.isEnabled = !record.isDemoArticle
                binding().subtitleText.visibility = View.VISIBLE
                binding().collapseButton.visibility = View.VISIBLE
                binding().moreOptionsButton.visibility =  if(!record.isDemoArticle) View.VISIBLE else View.GONE
                binding().txtEdit.visibility =  if(!record.isDemoArticle) View.VISIBLE else View.GONE
                binding().txtDot.visibility =  if(!record.isDemoArticle) View.VISIBLE else View.GONE

            }
            1 -> with(sheet) {
                val hasInternet = value as Boolean
                // Only a lost connection produces output; true is ignored and no snackbar is
                // removed.
                if (!hasInternet) {
                    val container = binding().snackbarContainer
                    val message = container.resources.getString(R.string.listen_msg_no_internet)
                    val snackbarView = LayoutInflater.from(container.context)
                        .inflate(R.layout.snackbar, container, false) as ViewGroup
                    snackbarView.findViewById<TextView>(R.id.textViewMessage).text = message
                    snackbarView.visibility = View.GONE
                    container.addView(snackbarView)
                    TransitionOverlay(snackbarView, container, 0).apply {
                        setButton(
                            stringResId = R.string.listen_msg_action_wifi_settings,
                            listener = ListenSheetClickListener(sheet, 10),
                        )
                        setIcon(R.drawable.ic_snackbar_error)
                        showThenRemove()
                    }
                }
            }
            2 -> with(sheet) {
                val fontSize: ReaderSettings.FontSize = value as ReaderSettings.FontSize
                adapter.textSize = fontSize.sizeSp
                adapter.notifyDataSetChanged()
            }
            3 -> with(sheet) {
                val font: ReaderSettings.Font = value as ReaderSettings.Font
                adapter.typeface = font.typeface
                adapter.notifyDataSetChanged()
            }
            4 -> with(sheet) {
                // Only the theme is used; the pair's Boolean is ignored.
                val (readingTheme, _) = value as Pair<ReaderSettings.ReadingTheme, Boolean>
                // Without an attached activity nothing is recolored.
                activity?.let { context ->
                    val themeStyle = when (readingTheme) {
                        ReaderSettings.ReadingTheme.DARK -> R.style.Theme_Speechify_Dark
                        ReaderSettings.ReadingTheme.SEPIA -> R.style.Theme_Speechify_Sepia
                        // SYSTEM follows readerSettings.isSystemDark, choosing the dark style when
                        // it is true and the default style otherwise.
                        ReaderSettings.ReadingTheme.SYSTEM -> when {
                            readerSettings.isSystemDark -> R.style.Theme_Speechify_Dark
                            else -> R.style.Theme_Speechify
                        }
                        else -> R.style.Theme_Speechify
                    }

                    // The theme is set on the activity first so that every resolveColor call below
                    // reads its attributes from the new style.
                    context.setTheme(themeStyle)
                    binding().rootLayout.setBackgroundColor(
                        context.resolveColor(R.attr.spPageBackground)
                    )
                    binding().toolbar.setBackgroundColor(
                        context.resolveColor(R.attr.spToolbarColor)
                    )
                    binding().loadingIndicator.setIndicatorColor(
                        context.resolveColor(R.attr.spControlColor)
                    )
                    binding().titleText.setTextColor(
                        context.resolveColor(R.attr.spTextColorOnPage)
                    )
                    // the subtitle and page count under the title, the times on the bottom bar
                    binding().subtitleText.setTextColor(context.resolveColor(R.attr.spTextColorOnPage))
                    binding().pagesText.setTextColor(context.resolveColor(R.attr.spTextColorOnPage))
                    binding().authorText.setTextColor(context.resolveColor(R.attr.spControlColorOnToolbar))
                    binding().headerText.setTextColor(context.resolveColor(R.attr.spControlColorOnToolbar))
                    binding().txtEdit.setTextColor(
                        context.resolveColor(R.attr.spControlColor)
                    )
                    binding().highlightView.setWordHighlightColor(
                        context.resolveColor(R.attr.spWordHighlightColor)
                    )
                    binding().highlightView.setLineHighlightColor(
                        context.resolveColor(R.attr.spLineHighlightColor)
                    )
                    binding().noTextMessage.setBackgroundColor(
                        context.resolveColor(R.attr.spPageBackground)
                    )
                    binding().errorText.setTextColor(
                        context.resolveColor(R.attr.spTextColorOnPage)
                    )
                    binding().collapseButton.setTint(
                        context.resolveColor(R.attr.spControlColorOnToolbar)
                    )
                    binding().moreOptionsButton.setTint(
                        context.resolveColor(R.attr.spControlColorOnToolbar)
                    )
                    binding().appearanceButton.setTint(
                        context.resolveColor(R.attr.spControlColorOnToolbar)
                    )
                    val bg = context.resolveColor(R.attr.spToolbarColor)
                    binding().bottomBar.setBackgroundColor(bg)
                    val controlColor = context.resolveColor(R.attr.spControlColor)
                    // The loading indicator gets the control colour twice, once as an
                    // indeterminate tint list and once as its indicator colour.
                    binding().engineLoading.indeterminateTintList = ColorStateList.valueOf(controlColor)
                    binding().engineLoading.setIndicatorColor(context.resolveColor(R.attr.spControlColor))
                    binding().previousButton.setTint(context.resolveColor(R.attr.spControlColorOnToolbar))
                    binding().nextButton.setTint(context.resolveColor(R.attr.spControlColorOnToolbar))
                    binding().selectVoiceButton.setTint(context.resolveColor(R.attr.spControlColorOnToolbar))
                    binding().seekBar.progressTintList = ColorStateList.valueOf(
                        context.resolveColor(R.attr.spProgressTintColor)
                    )
                    binding().seekBar.thumbTintList = ColorStateList.valueOf(
                        context.resolveColor(R.attr.spControlColor)
                    )
                    binding().voiceLabel.setTextColor(context.resolveColor(R.attr.spControlColorOnToolbar))
                    // The adapter only uses its new text colour when rows rebind, so it is
                    // followed by a full data-set refresh.
                    adapter.textColor = context.resolveColor(R.attr.spTextColorOnPage)
                    adapter.notifyDataSetChanged()
                    updateControls()
                }
            }
            5 -> with(sheet) {
                val resource = value as Resource<List<app.localdb.ProcessedPage>>
                // Success with null data matches none of the branches and changes nothing; success
                // with data also needs a current record.
                if (resource.isSuccess && resource.data != null) {
                    currentItem?.let { currentItem ->
                        val pages = resource.data!!
                        // Pages are handed to the adapter in a coroutine on the main context, so
                        // the blank-text checks below run before the adapter holds them.
                        GlobalScope.launch(AppCoroutines.mainContext()) {
                            adapter.setPages(pages)
                        }

                        // Null page text counts as empty; for two pages whose text is null and "
                        // " the joined text is "  ", which trims to blank, so the no-text message
                        // and snackbar are shown.
                        val fullText = resource.data!!.joinToString("") { it.parsedText ?: "" }
                        val isTextBlank = fullText.trim().isBlank()
                        binding().noTextMessage.visibility =
                            if (resource.data!!.isNotEmpty() && !isTextBlank) View.GONE else View.VISIBLE

                        if (isTextBlank || resource.data!!.isEmpty()) {
                            // "no text" snackbar
                            val container = binding().snackbarContainer
                            val message = container.resources.getString(R.string.no_text_message)
                            val snackbarView = LayoutInflater.from(container.context)
                                .inflate(R.layout.snackbar, container, false) as ViewGroup
                            snackbarView.findViewById<TextView>(R.id.textViewMessage).text = message
                            snackbarView.visibility = View.GONE
                            container.addView(snackbarView)
                            // This overlay gets -1 where the other two snackbars pass 0, and it
                            // has no action button.
                            TransitionOverlay(snackbarView, container, -1).apply {
                                setIcon(R.drawable.ic_snackbar_info)
                                showThenRemove()
                            }
                        }
                        // Loading ends only when a current record exists; a successful result with
                        // no current record leaves the loading state as it was.
                        setLoading(false)
                    }
                } else if (resource.isLoading) {
                    setLoading(true)
                } else if (resource.isFailure) {
                    // On failure the error text is replaced with the load-error string.
                    setLoading(false)
                    binding().noTextMessage.visibility = View.VISIBLE
                    binding().errorText.setText(R.string.msg_error_loading_document)
                }
            }
            6 -> with(sheet) {
                val subtitle = value as String?
                binding().headerText.text = subtitle
            }
            7 -> with(sheet) {
                // A null error leaves the current message and its visibility unchanged.
                val textError = value as String?
                textError?.let {
                    binding().noTextMessage.visibility = View.VISIBLE
                    binding().errorText.text = it
                }
            }
            8 -> with(sheet) {
                val pages = value as Resource<Int>?
                pages?.let {
                    // While page counting is loading a placeholder string is shown; otherwise
                    // missing data counts as 0, used both to pick the plural form and as its
                    // number.
                    if(pages.isLoading){
                        binding().pagesText.text = getString(R.string.loading_pages)
                    } else {
                        binding().pagesText.text =
                            requireContext().resources.getQuantityString(
                                R.plurals.listen_screen_no_of_pages,
                                pages.data ?: 0,
                                pages.data ?: 0
                            )
                    }
                }
            }
            9 -> with(sheet) {
                val author = value as String?
                binding().authorText.text = author
            }
            10 -> with(sheet) {
                val subtitle = value as String?
                binding().subtitleText.text = subtitle
            }
            //set new title and update current item
            11->with(sheet) {
                // A null title is ignored; otherwise both the shown title and the current record's
                // title change.
                val newTitle = value as String?
                newTitle?.let {
                    binding().titleText.text = it
                    currentItem?.title = it
                }
            }
            12 -> with(sheet) {
                val charIndex = value as Int?
                charIndex?.let {
                    // Analytics fire only for values that are multiples of 5: 10 is logged, 12 is
                    // not.
                    if (it % 5 == 0) {
                        val properties = mapOf(
                            "progress" to binding().seekBar.progress,
                            "recordId" to (currentItem?.id ?: "")
                        )
                        AnalyticsManager.getInstance().logEvent("android_" + "document_progress", JSONObject(properties))
                        Log.d("AnalyticsManagerLogging", "track: eventName: document_progress, properties : $properties ")
                    }

                    // While the user drags the seek bar, incoming progress does not move it.
                    if (!isSeeking) {
                        binding().seekBar.progress = it
                    }
                }
            }
            13 -> with(sheet) { //scroll to word highlight
                val pair = value as Pair<Int, Int>
                // The pair is kept and passed on to updatePosition before any scrolling is tried.
                pendingPosition = pair
                updatePosition()
                val position = pair.first
                // Scrolling is skipped for (0, 0), while the list is laying out, and when less
                // than scrollCooldown milliseconds have passed since the last scroll.
                if (pair != Pair(0, 0) && !binding().textList.isInLayout &&
                    Date().time - lastScrollTime > scrollCooldown) {
                    adapter.getPageForPosition(position)?.let { item ->
                        val vh = binding().textList.findViewHolderForAdapterPosition(item.pageNumber)
                                as LongTextAdapter.TextViewHolder?
                        if (vh != null) {
                            // The page's text layout can be null before it is measured; then
                            // nothing scrolls and lastScrollTime is not updated.
                            val layout = (vh.textView as AppCompatTextView).layout
                            layout?.let { layout ->
                                val line = layout.getLineForOffset(position - item.itemCharOffset)
                                val lineRect = Rect()
                                layout.getLineBounds(line, lineRect)
                                // the line lies below the page view's top padding
                                lineRect.offset(0, vh.textView.totalPaddingTop)
                                // The target top is measured in the list's scrolled coordinates
                                // and then placed a third of the way down; with textTop 200, list
                                // padding 50, line top 120 and list height 900, desiredPositionTop
                                // is 270, offset is 270 - 300 = -30, and the list scrolls up 30
                                // pixels.
                                val desiredPositionTop = vh.textTop - binding().textList.paddingTop + lineRect.top
                                val offset = desiredPositionTop - binding().textList.height / 3
                                binding().textList.smoothScrollBy(0, offset)
                                lastScrollTime = Date().time
                            }
                        } else {
                            // When the page's row is not on screen, the list jumps to that page
                            // without smooth scrolling and without starting the cooldown.
                            binding().textList.scrollToPosition(item.pageNumber)
                        }
                    }
                }
            }
            14 -> with(sheet) {
                // The speed shown comes from the shared view model, not from the mutation value.
                val event = value as SharedViewModel.SpeedMutation?
                setSpeedText(sharedViewModel.speed)
            }
            15 -> with(sheet) {
                val state = value as EngineState?
                state?.let {
                    // While the engine loads, the spinner replaces the play button and the seek
                    // bar becomes indeterminate.
                    val loading = it == EngineState.LOADING

                    binding().seekBar.isIndeterminate = loading
                    binding().engineLoading.visibility = if (loading) View.VISIBLE else View.INVISIBLE
                    binding().playButton.visibility = if (loading) View.INVISIBLE else View.VISIBLE

                    if (it == EngineState.FAILED) {
                        binding().noTextMessage.visibility = View.VISIBLE
                        // A failure keeps any error text already set, for example by kinds 5 or 7,
                        // and only fills in the generic message when the text is empty.
                        if (binding().errorText.text.isNullOrEmpty()) {
                            binding().errorText.setText(R.string.common_msg_something_went_wrong)
                        }
                    }
                }
            }
            16 -> with(sheet) {
                isPlaying = value as Boolean
                // Controls are refreshed after isPlaying changes so they reflect the new play
                // state.
                updateControls()
            }
            17 -> with(sheet){
                (value as PlayerPosition?)?.let {
                    playerPosition = it
                }
            }
            18 -> with(sheet) {
                val resumed = value as Boolean?
                if (resumed == true) {
                    // resumed item snackbar
                    val container = binding().snackbarContainer
                    val message = container.resources.getString(R.string.activity_home_msg_item_resumed)
                    val snackbarView = LayoutInflater.from(container.context)
                        .inflate(R.layout.snackbar, container, false) as ViewGroup
                    snackbarView.findViewById<TextView>(R.id.textViewMessage).text = message
                    snackbarView.visibility = View.GONE
                    container.addView(snackbarView)
                    TransitionOverlay(snackbarView, container, 0).apply {
                        setButton(
                            stringResId = R.string.restart,
                            listener = ListenSheetClickListener(sheet, 11),
                        )
                        setIcon(R.drawable.ic_snackbar_info)
                        showThenRemove()
                    }
                }
            }
            else -> with(sheet) { //subscription callback handling
                val result = value as SubscriptionPrompt?
                result?.let {
                    // A prompt whose shouldPrompt is false is ignored entirely.
                    if (it.shouldPrompt) {
                        // When a premium speed was requested, the stored SELECTED_SPEED is set to
                        // 400 and the speed label shows 400.
                        it.premiumSpeed?.let {
                            val editor: SharedPreferences.Editor = sharedViewModel.preferences.preferences.edit()
                            editor.putInt(
                                "SELECTED_SPEED",
                                400
                            )
                            editor.apply()
                            setSpeedText(400)
                        }
                        it.premiumVoiceName?.let {
                            // When a premium voice was requested, the selected voice is set to the
                            // engine's default voice name, or a fixed name when none is available.
                            sharedViewModel.preferences.selectedVoice =
                                Voice.getDefaultVoice(sharedViewModel.getTtsIfReady())?.name ?: "Joanna"
                            
                        }
                        // The requested premium speed, which may be null, is passed to the upsell
                        // sheet as ARG_TARGETED_SPEED after the upsell title is set.
                        val targetedSpeed = it.premiumSpeed
                        subscriptionViewModel.upsellTitle.value =
                            getString(R.string.fragment_upsell_bottomsheet_label_unlock_full_access_to_speechify_premium)
                        UpsellBottomSheetFragment().apply {
                            arguments = bundleOf(Pair("ARG_TARGETED_SPEED", targetedSpeed))
                        }.show(childFragmentManager, HomeActivity.UPSELL_TAG)
                    }
                }
            }
        }
    }
}
