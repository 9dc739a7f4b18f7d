/*
 * Shows a document's text in a bottom-sheet dialog with player controls and a moving word
 * highlight. onCreateView looks up each required child view and builds the binding, and throws if
 * any view is absent. onViewCreated then wires click, seek, scroll and tap listeners and
 * subscribes observers to activity-scoped view models; each is given this fragment and an integer
 * code. To highlight a spoken word, a caller sets pendingPosition and calls updatePosition, which
 * copies it into highlightRange; highlightText then maps those whole-document offsets to a page, a
 * line and pixel rectangles for the highlight view. Audio focus is requested on attach and given
 * up on detach, and binding is non-null only between a successful onCreateView and onDestroyView.
 */
package com.belmerix.speechify2.screens.home

import android.app.Dialog
import android.content.Context
import android.graphics.Rect
import android.graphics.RectF
import android.os.Bundle
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import app.billing.AudioFocusHelper
import com.belmerix.speechify2.databinding.BottomsheetListenBinding as ListenBottomSheetBinding
import app.home.BottomSheetShowListener
import app.home.ListenBottomSheetBase
import app.home.ListenScrollListener
import app.home.ListenSeekBarListener
import app.home.ListenSheetClickListener
import app.home.ListenSheetIntListener
import app.home.ListenSheetObserver
import app.longtext.LongTextAdapter
import app.util.roundSpeed
import com.belmerix.speechify2.R
import com.belmerix.speechify2.common.tts.models.PlayerPosition
import com.belmerix.speechify2.models.Record
import com.belmerix.speechify2.player.PlayerViewModel
import com.belmerix.speechify2.screens.common.NoAnimationLayoutManager
import com.belmerix.speechify2.screens.payments.SubscriptionViewModel
import com.belmerix.speechify2.screens.shared.SharedViewModel
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.button.MaterialButton
import com.google.android.material.progressindicator.CircularProgressIndicator
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.Job

class ListenBottomSheet : ListenBottomSheetBase() {
    /**
     * Delegates with activityViewModels return the activity's instances, so this sheet shares
     * state with the activity and with other fragments of it.
     */
    val sharedViewModel: SharedViewModel by activityViewModels()

    /**
     * The factory comes from the application's component; building it goes through
     * requireActivity, so first access must happen while the fragment is attached.
     */
    val playerViewModel: PlayerViewModel by activityViewModels { component().playerViewModelFactory() }

    val listenViewModel: ListenViewModel by activityViewModels { component().listenViewModelFactory() }

    val subscriptionViewModel: SubscriptionViewModel by activityViewModels { component().subscriptionViewModelFactory() }

    private var timestampMillis: Long = 0
    private var updateIntervalMillis: Long = 2000
    private var savedProgress = 0
    /**
     * Start and end character offsets of the word, counted over the whole document rather than
     * within a page. While null, highlightText returns at once and draws nothing.
     */
    private var highlightRange: Pair<Int, Int>? = null
    @JvmField var playerPosition: PlayerPosition? = null
    @JvmField var currentItem: Record? = null

    internal var isVisibleToUser = false
    internal var isPlaying = false

    /**
     * Lazy because requireContext only works once the fragment is attached; the first use is in
     * onAttach after super.onAttach, so a context is present by then.
     */
    private val contextHelper: AudioFocusHelper by lazy { AudioFocusHelper(requireContext()) }

    /**
     * Held by the fragment rather than the view, so the same adapter is reused when the view is
     * destroyed and created again.
     */
    private val textAdapterInternal: LongTextAdapter by lazy { LongTextAdapter(requireContext()) }

    /**
     * Null before onCreateView and after onDestroyView; every binding!! below assumes the view
     * currently exists.
     */
    var binding: ListenBottomSheetBinding? = null
        private set

    val bottomSheetCallback =
        object : BottomSheetBehavior.BottomSheetCallback() {
            // Handle state changes (collapsed, expanded, hidden)
            override fun onStateChanged(
                bottomSheet: View,
                newState: Int,
            ) {
                Log.d("HomeActivity", "Bottom sheet state changed $newState")
                // Dark mode is on only in the expanded state; every other state, including
                // collapsed, dragging, settling and hidden, turns it off.
                listenViewModel.setDarkMode(newState == BottomSheetBehavior.STATE_EXPANDED)
            }

            // Handle sliding to track vertical position
            override fun onSlide(
                bottomSheet: View,
                slideOffset: Float,
            ) {
            }
        }

    var job: CompletableJob = Job()

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // The show listener is given this fragment so it can reach the sheet once the dialog
        // appears.
        dialog.setOnShowListener(BottomSheetShowListener(this))
        dialog.window?.setDimAmount(0f) // Remove background dimming
        return dialog
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Paired with abandonFocus in onDetach, so focus is held for as long as the fragment stays
        // attached.
        contextHelper.requestFocus()
    }

    override fun onCreateView(
        inf: LayoutInflater,
        parent: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // Inflated with no parent and attachToRoot false, so the root's layout_ attributes are not
        // resolved against a container here.
        val rootView = inf.inflate(R.layout.bottomsheet_listen, null, false)

        // id of the first required view that is missing from the layout
        var missingId = R.id.appearanceButton
        // Each lookup sets missingId before it runs. A null result returns from this labelled
        // block with missingId still naming that view, and control then falls through to the throw
        // below. Example: if collapseButton is absent, missingId already equals
        // R.id.collapseButton.
        run bind@{
            val appearanceButton =
                ViewBindings.findChildViewById<ImageButton>(rootView, R.id.appearanceButton) ?: return@bind
            missingId = R.id.collapseButton
            val collapseButton =
                ViewBindings.findChildViewById<ImageButton>(rootView, R.id.collapseButton) ?: return@bind
            missingId = R.id.constraintLayoutSnackbarContainer
            val constraintLayoutSnackbarContainer =
                ViewBindings.findChildViewById<ConstraintLayout>(rootView, R.id.constraintLayoutSnackbarContainer)
                    ?: return@bind
            missingId = R.id.currentTrackSubtitlePageTextView
            val currentTrackSubtitlePageTextView =
                ViewBindings.findChildViewById<TextView>(rootView, R.id.currentTrackSubtitlePageTextView)
                    ?: return@bind
            missingId = R.id.currentTrackSubtitleTextView
            val currentTrackSubtitleTextView =
                ViewBindings.findChildViewById<TextView>(rootView, R.id.currentTrackSubtitleTextView)
                    ?: return@bind
            missingId = R.id.currentTrackTitleTextView
            val currentTrackTitleTextView =
                ViewBindings.findChildViewById<TextView>(rootView, R.id.currentTrackTitleTextView) ?: return@bind
            missingId = R.id.elapsedTime
            val elapsedTime = ViewBindings.findChildViewById<TextView>(rootView, R.id.elapsedTime) ?: return@bind
            missingId = R.id.engineLoading
            val engineLoading =
                ViewBindings.findChildViewById<CircularProgressIndicator>(rootView, R.id.engineLoading)
                    ?: return@bind
            missingId = R.id.highlightView
            val highlightView =
                ViewBindings.findChildViewById<HighlightView>(rootView, R.id.highlightView) ?: return@bind
            // The root itself must be a MotionLayout; a different root type fails with a
            // ClassCastException rather than the missing-view message.
            val layoutIntroduction = rootView as MotionLayout
            missingId = R.id.moreOptionsButton
            val moreOptionsButton =
                ViewBindings.findChildViewById<ImageButton>(rootView, R.id.moreOptionsButton) ?: return@bind
            missingId = R.id.nextButton
            val nextButton = ViewBindings.findChildViewById<ImageButton>(rootView, R.id.nextButton) ?: return@bind
            missingId = R.id.noTextBackButton
            val noTextBackButton =
                ViewBindings.findChildViewById<MaterialButton>(rootView, R.id.noTextBackButton) ?: return@bind
            missingId = R.id.noTextMessage
            val noTextMessage =
                ViewBindings.findChildViewById<ConstraintLayout>(rootView, R.id.noTextMessage) ?: return@bind
            missingId = R.id.peekPosition
            val peekPosition = ViewBindings.findChildViewById<TextView>(rootView, R.id.peekPosition) ?: return@bind
            missingId = R.id.playButton
            val playButton = ViewBindings.findChildViewById<ImageButton>(rootView, R.id.playButton) ?: return@bind
            missingId = R.id.playerControls
            val playerControls =
                ViewBindings.findChildViewById<ConstraintLayout>(rootView, R.id.playerControls) ?: return@bind
            missingId = R.id.previousButton
            val previousButton =
                ViewBindings.findChildViewById<ImageButton>(rootView, R.id.previousButton) ?: return@bind
            missingId = R.id.progress
            val progress = ViewBindings.findChildViewById<SeekBar>(rootView, R.id.progress) ?: return@bind
            missingId = R.id.progressBar
            val progressBar =
                ViewBindings.findChildViewById<CircularProgressIndicator>(rootView, R.id.progressBar) ?: return@bind
            missingId = R.id.recyclerViewText
            val recyclerViewText =
                ViewBindings.findChildViewById<RecyclerView>(rootView, R.id.recyclerViewText) ?: return@bind
            missingId = R.id.selectSpeedButton
            val selectSpeedButton =
                ViewBindings.findChildViewById<MaterialButton>(rootView, R.id.selectSpeedButton) ?: return@bind
            missingId = R.id.selectVoiceButton
            val selectVoiceButton =
                ViewBindings.findChildViewById<ImageButton>(rootView, R.id.selectVoiceButton) ?: return@bind
            missingId = R.id.toolbarBackground
            val toolbarBackground =
                ViewBindings.findChildViewById<View>(rootView, R.id.toolbarBackground) ?: return@bind
            missingId = R.id.totalTime
            val totalTime = ViewBindings.findChildViewById<TextView>(rootView, R.id.totalTime) ?: return@bind
            missingId = R.id.txtDot
            val txtDot = ViewBindings.findChildViewById<TextView>(rootView, R.id.txtDot) ?: return@bind
            missingId = R.id.txtEdit
            val txtEdit = ViewBindings.findChildViewById<TextView>(rootView, R.id.txtEdit) ?: return@bind
            missingId = R.id.txtErrorMessage
            val txtErrorMessage =
                ViewBindings.findChildViewById<TextView>(rootView, R.id.txtErrorMessage) ?: return@bind

            // The root is passed twice, once as the binding's root and once as its
            // layoutIntroduction field.
            binding =
                ListenBottomSheetBinding(
                    layoutIntroduction,
                    appearanceButton,
                    collapseButton,
                    constraintLayoutSnackbarContainer,
                    currentTrackSubtitlePageTextView,
                    currentTrackSubtitleTextView,
                    currentTrackTitleTextView,
                    elapsedTime,
                    engineLoading,
                    highlightView,
                    layoutIntroduction,
                    moreOptionsButton,
                    nextButton,
                    noTextBackButton,
                    noTextMessage,
                    peekPosition,
                    playButton,
                    playerControls,
                    previousButton,
                    progress,
                    progressBar,
                    recyclerViewText,
                    selectSpeedButton,
                    selectVoiceButton,
                    toolbarBackground,
                    totalTime,
                    txtDot,
                    txtEdit,
                    txtErrorMessage,
                )

            // A non-local return out of onCreateView, since run is inline; it is reached only when
            // every lookup succeeded.
            return layoutIntroduction
        }
        // Reached only when a lookup came back null, so missingId names a real id in the layout's
        // resources.
        val resourceName = rootView.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the reference lets the destroyed views be collected; any binding!! after this
        // throws until the next onCreateView.
        binding = null
    }

    override fun onDetach() {
        // Dark mode is reset before detaching so the activity does not stay dark once the sheet is
        // gone.
        listenViewModel.setDarkMode(false)
        super.onDetach()
        // Releases the focus requested in onAttach.
        contextHelper.abandonFocus()
    }

    /**
     * Exposes the same lazily created instance that the list uses.
     */
    val adapter: LongTextAdapter
        get() = textAdapterInternal

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)

        // Just to collapse the bottom sheet
        binding!!.collapseButton.setOnClickListener(ListenSheetClickListener(this, 0))

        // Edit text
        binding!!.txtEdit.setOnClickListener(ListenSheetClickListener(this, 1))

        // Voice selection
        binding!!.selectVoiceButton.setOnClickListener(ListenSheetClickListener(this, 2))

        // speed
        binding!!.selectSpeedButton.setOnClickListener(ListenSheetClickListener(this, 3))

        binding!!.appearanceButton.setOnClickListener(ListenSheetClickListener(this, 4))

        binding!!.moreOptionsButton.setOnClickListener(ListenSheetClickListener(this, 5))

        binding!!.recyclerViewText.apply {
            // False because the list's size can change as its items change.
            setHasFixedSize(false)
            layoutManager = NoAnimationLayoutManager(requireContext())
            // Inside apply, adapter resolves to the RecyclerView's property, not the fragment's
            // read-only adapter, so the list gets textAdapterInternal.
            adapter = textAdapterInternal
        }
        // Taps on the text are reported through a listener that is given this fragment.
        textAdapterInternal.onTextTapListener = ListenSheetIntListener(this)

        // Main play/pause button
        binding!!.playButton.setOnClickListener(ListenSheetClickListener(this, 6))

        binding!!.nextButton.setOnClickListener(ListenSheetClickListener(this, 7))

        binding!!.previousButton.setOnClickListener(ListenSheetClickListener(this, 8))

        // Observers are registered against viewLifecycleOwner, so they are removed when the view
        // is destroyed and added again for each new view. Observer codes 0 to 13 are spread over
        // these four calls, and 14 to 19 are used below.
        supplyLoading()
        supplyDocument()
        supplyPlayer()
        supplyLanguage()

        // hides the peek position
        binding!!.peekPosition.visibility = View.GONE

        // react to interaction with the seek bar
        binding!!.progress.setOnSeekBarChangeListener(ListenSeekBarListener(this))

        // replace any previous scroll listeners
        binding!!.recyclerViewText.clearOnScrollListeners()
        binding!!.recyclerViewText.addOnScrollListener(ListenScrollListener(this))

        // back button (associated with the 'No text' screen)
        binding!!.noTextBackButton.setOnClickListener(ListenSheetClickListener(this, 9))

        // Player state, playback activity, position, resumed record and subscription prompts each
        // get their own observer code.
        playerViewModel.engineState.observe(viewLifecycleOwner, ListenSheetObserver(this, 15))
        playerViewModel.isPlaybackActive.observe(viewLifecycleOwner, ListenSheetObserver(this, 16))
        playerViewModel.playerPosition.observe(viewLifecycleOwner, ListenSheetObserver(this, 17))
        listenViewModel.resumedRecord.observe(viewLifecycleOwner, ListenSheetObserver(this, 18))
        playerViewModel.subscriptionPrompt.observe(viewLifecycleOwner, ListenSheetObserver(this, 19))

        // Sets the label from the current speed at once, because speedChanges may not deliver a
        // value until a change happens.
        setSpeedText(sharedViewModel.speed)
        sharedViewModel.speedChanges.observe(viewLifecycleOwner, ListenSheetObserver(this, 14))
    }

    /**
     * Progress, highlight range and online state use observer codes 12, 13 and 1.
     */
    private fun supplyPlayer() {
        listenViewModel.progress.observe(viewLifecycleOwner, ListenSheetObserver(this, 12))
        listenViewModel.highlightRange.observe(viewLifecycleOwner, ListenSheetObserver(this, 13))
        listenViewModel.isOnline.observe(viewLifecycleOwner, ListenSheetObserver(this, 1))
    }

    /**
     * Page settings, font settings and theme use observer codes 2, 3 and 4.
     */
    private fun supplyLanguage() {
        listenViewModel.pageSettings.observe(viewLifecycleOwner, ListenSheetObserver(this, 2))
        listenViewModel.fontSettings.observe(viewLifecycleOwner, ListenSheetObserver(this, 3))
        listenViewModel.theme.observe(viewLifecycleOwner, ListenSheetObserver(this, 4))
    }

    /**
     * Duration, errors, item count, elapsed time, track details and title use observer codes 6 to
     * 11.
     */
    private fun supplyDocument() {
        listenViewModel.durationText.observe(viewLifecycleOwner, ListenSheetObserver(this, 6))
        listenViewModel.errorMessages.observe(viewLifecycleOwner, ListenSheetObserver(this, 7))
        listenViewModel.itemCount.observe(viewLifecycleOwner, ListenSheetObserver(this, 8))
        listenViewModel.elapsedTimeText.observe(viewLifecycleOwner, ListenSheetObserver(this, 9))
        listenViewModel.trackDetailsText.observe(viewLifecycleOwner, ListenSheetObserver(this, 10))
        listenViewModel.recordTitle.observe(viewLifecycleOwner, ListenSheetObserver(this, 11))
    }

    /**
     * The pending record request and the record list use observer codes 0 and 5.
     */
    private fun supplyLoading() {
        listenViewModel.pendingRecordRequest.observe(viewLifecycleOwner, ListenSheetObserver(this, 0))
        listenViewModel.recordList.observe(viewLifecycleOwner, ListenSheetObserver(this, 5))
    }

    // highlight text at a specified range
    fun highlightText() {
        // With no range stored, the method returns without touching the highlight view.
        val (first, second) = highlightRange ?: return
        try {
            // Finds which page holds the start offset. A null page leaves the last highlight in
            // place.
            val itemWithCharRange = textAdapterInternal.getPageForPosition(first)
            if (itemWithCharRange != null) {
                // Null when that page is not currently laid out, for example after it has scrolled
                // off screen; the else branch then clears the highlight.
                val viewHolder =
                    binding!!.recyclerViewText.findViewHolderForAdapterPosition(itemWithCharRange.pageNumber)
                        as LongTextAdapter.TextViewHolder?
                if (viewHolder != null) {
                    // The layout is null until the text has been measured; in that case nothing is
                    // drawn or cleared.
                    val textViewLayout = (viewHolder.textView as AppCompatTextView).layout
                    if (textViewLayout != null) {
                        // Converts to a page-local offset. Example: first = 1250 on a page with
                        // itemCharOffset = 1200 gives offset 50 within that page's text.
                        val lineOfFirstWord =
                            textViewLayout.getLineForOffset(first - itemWithCharRange.itemCharOffset)
                        val bounds = Rect()
                        textViewLayout.getLineBounds(lineOfFirstWord, bounds)
                        // Top and bottom get the same shift, so the line keeps its height and only
                        // moves.
                        bounds.top += viewHolder.textTop - binding!!.recyclerViewText.paddingTop
                        bounds.bottom += viewHolder.textTop - binding!!.recyclerViewText.paddingTop
                        // The layout's coordinates start inside the page view: at its left edge
                        // (the list's side padding) and below its top padding.
                        val pageLeft = viewHolder.textView.left + viewHolder.textView.totalPaddingLeft
                        // Moves the line rectangle right by the page's left edge plus its left
                        // padding, and down by the text view's top padding.
                        bounds.offset(pageLeft, viewHolder.textView.totalPaddingTop)
                        // The word spans from the x position of its start offset to that of its
                        // end offset, using the vertical bounds of the start offset's line.
                        val textViewPosition =
                            Rect(
                                textViewLayout.getPrimaryHorizontal(first - itemWithCharRange.itemCharOffset).toInt(),
                                bounds.top,
                                textViewLayout.getPrimaryHorizontal(second - itemWithCharRange.itemCharOffset).toInt(),
                                bounds.bottom,
                            )
                        // Only a horizontal shift is needed, because top and bottom were copied
                        // from bounds, which was already offset.
                        textViewPosition.offset(pageLeft, 0)
                        // The word rectangle and the full-line rectangle are passed together.
                        binding!!.highlightView.highlight(textViewPosition, bounds)
                    }
                } else {
                    // Empty rectangles plus invalidate erase the highlight while its page is not
                    // shown.
                    binding!!.highlightView.let { view ->
                        view.wordRect = RectF()
                        view.lineRect = RectF()
                        view.invalidate()
                    }
                }
            }
        } catch (e: Throwable) {
            // Any failure is logged and swallowed, so the last drawn highlight stays on screen.
            Log.e("ListenBottomSheet", "Error in highlighting text", e)
        }
    }

    fun updatePlayButton() {
        // The icon is chosen from isPlaying: the pause icon while playing, the play icon
        // otherwise.
        val drawableRes =
            if (isPlaying) {
                R.attr.spPauseButton
            } else {
                R.attr.spPlayButton
            }
        // With no activity attached there is no theme to resolve against, so the button is left
        // unchanged.
        activity?.let { activity ->
            val typedValue = TypedValue()
            // Resolves the theme attribute through any references to the drawable resource id it
            // points to.
            activity.theme.resolveAttribute(drawableRes, typedValue, true)
            val iconResource = typedValue.resourceId
            binding!!.playButton.setImageResource(iconResource)
            // The button is made visible every time its icon is set.
            binding!!.playButton.visibility = View.VISIBLE
        }
    }

    fun setLoading(isLoading: Boolean) {
        binding!!.apply {
            // Loading shows the spinner and hides the text list, and not loading does the
            // opposite.
            progressBar.visibility = if (isLoading) View.VISIBLE else View.GONE
            // Raises the spinner above its siblings in drawing order so the other views do not
            // cover it.
            progressBar.bringToFront()
            recyclerViewText.visibility = if (isLoading) View.GONE else View.VISIBLE
            // Playback controls stay disabled while loading.
            playButton.isEnabled = !isLoading
            nextButton.isEnabled = !isLoading
            previousButton.isEnabled = !isLoading
        }
    }

    fun setSpeedText(value: Int) {
        // Maps the stored value to a rate as (value / 200 - 0.5) * 225. Example: 100 gives 0, 200
        // gives 112.5, and 400 gives 337.5.
        val rate = (value / 200.0f - 0.5f) * 900 / 4.0f
        val roundedValue = roundSpeed(rate)
        // The rounded rate is formatted with one decimal place in the default locale and inserted
        // into the listening_speed string.
        val speedText = requireContext().getString(R.string.listening_speed, "%.1f".format(roundedValue))
        Log.d("ListenBottomSheet", "Setting speed text: $speedText")
        binding!!.selectSpeedButton.text = speedText
    }

    /** The app component (the sheet's view models come from its factories). */
    private fun component() =
        (requireActivity().application as app.di2.HiltApplicationBase).generatedComponent() as app.di2.AppComponent

    /** The reading settings (the theme observer asks whether the system is dark). */
    val readerSettings: app.billing.ReaderSettings
        get() = component().readerSettings.get()

    /** True while the user drags the seek bar: incoming progress doesn't move it meanwhile. */
    var isSeeking = false

    /** The list's scroll: the last time it moved, its running offset, and how long auto-scroll waits after a scroll. */
    var lastScrollTime = 0L
    var scrollOffset = 0
    val scrollCooldown = 1000L

    /** The spoken word's range (whole-document offsets) last received, highlighted by updatePosition. */
    var pendingPosition: Pair<Int, Int>? = null

    fun updatePosition() {
        // highlightRange changes only here, so a new position takes effect only when this method
        // runs.
        highlightRange = pendingPosition
        highlightText()
    }

    /** The text moved under the highlight: it is drawn again where the word now is. */
    fun onScrollChanged() {
        highlightText()
    }

    fun updateControls() {
        // Controls refresh currently means only the play button's icon and visibility.
        updatePlayButton()
    }

    companion object {
        const val NO_POSITION = 0
        const val FLAG = 0
    }
}
