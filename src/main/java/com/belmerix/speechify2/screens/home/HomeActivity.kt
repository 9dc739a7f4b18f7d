package com.belmerix.speechify2.screens.home

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.di2.AppComponent
import app.di2.HiltApplicationBase
import app.home.BaseHiltActivity
import app.home.DialogActionClickListener
import app.home.HomeActivityObserver
import app.home.HomeActivityResultCallback
import app.home.HomeDialogClickListener
import app.home.HomeViewClickListener
import app.home.LibraryItemActionHandler
import app.home.OptionMenuFragment
import app.home.RecordActionListener
import app.home.RecordDeleteClickListener
import app.home.TrialFirstActionFragment
import app.home.loadPlayingItem
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import com.belmerix.speechify2.R
import com.belmerix.speechify2.databinding.ActivityHomeBinding
import com.belmerix.speechify2.databinding.DialogAddDocumentBinding
import com.belmerix.speechify2.models.Record
import com.belmerix.speechify2.player.PlayerViewModel
import com.belmerix.speechify2.screens.common.LibraryAdapter
import com.belmerix.speechify2.screens.shared.SharedViewModel
import app.billing.SnackMessage
import app.billing.TaskType
import app.notifications.NotificationChannelHelper
import app.notifications.observe.PlayerEvent
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.auth.FirebaseAuth
import repository.PageRepository

/**
 * Home: the user's library (pending imports first, then the records, more loaded on scroll, an
 * empty state), the rows' actions (share, archive, delete with confirmation, play, the options
 * menu and rename), and the add-document chooser (scan, file, paste, web page; an anonymous user
 * is asked to sign in first). The splash opens it with its extras: `recordId` selects that record,
 * `EXTRA_SHOW_ADD_DOCUMENT_POP_UP` opens the chooser.
 */
class HomeActivity : BaseHiltActivity() {

    lateinit var binding: ActivityHomeBinding
    lateinit var libraryAdapter: LibraryAdapter

    val component: AppComponent
        get() = (application as HiltApplicationBase).generatedComponent() as AppComponent

    val homeViewModel: HomeViewModel by viewModels { HomeViewModelFactory(component) }

    val renameViewModel: RenameViewModel by viewModels()

    /** The open record's pages, title, progress and reading theme (the listen sheet shares it). */
    val listenViewModel: ListenViewModel by viewModels { component.listenViewModelFactory() }

    /** The player service's state and commands (the mini-player's button, the sheets' speed and voice). */
    val playerViewModel: PlayerViewModel by viewModels { component.playerViewModelFactory() }

    /** The speed and voice picked in the sheets, and their open / dismiss requests. */
    val sharedViewModel: SharedViewModel by viewModels()

    val preferences get() = component.preferences.get()


    /** Play's in-app update (HomeActivityObserver kind 21 starts its flow; a snack action completes it). */
    lateinit var appUpdateManager: AppUpdateManager

    /** The chooser or sign-in dialog last shown (tests read it). */
    var addDocumentDialog: AlertDialog? = null

    /** The file picker: the picked document is queued as a pending record (HomeActivityResultCallback kind 1). */
    val filePickerLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult(), HomeActivityResultCallback(this, 1))

    /**
     * The scan, paste-text and web-page imports (HomeActivityResultCallback's kind 0): the pending
     * record they close with ("recordId") is queued for the page worker.
     */
    val importLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult(), HomeActivityResultCallback(this, 0))

    /** The text editor: back from it, the record's title and pages follow the edit (kind 2). */
    val editLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult(), HomeActivityResultCallback(this, 2))

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        instance = this
        appUpdateManager = component.appUpdateManager.get()
        // the "updating library" notification's channel (HomeActivityObserver kind 14 posts on it)
        NotificationChannelHelper.createChannel(this, TaskType.ProcessPage)
        binding = ActivityHomeBinding.inflate(layoutInflater)
        setContentView(binding.root)

        libraryAdapter = LibraryAdapter(emptyList(), LibraryItemActionHandler(this))
        val layoutManager = LinearLayoutManager(this)
        binding.recyclerView.layoutManager = layoutManager
        binding.recyclerView.adapter = libraryAdapter
        // the home tutorial needs a laid-out row for its first target
        binding.recyclerView.viewTreeObserver.addOnGlobalLayoutListener(
            app.home.WaitForChildLayoutListener(binding.recyclerView, app.home.HomeTutorialStarter(this))
        )
        binding.recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                homeViewModel.onRecyclerScrolled(
                    layoutManager.findLastVisibleItemPosition(),
                    libraryAdapter.itemCount,
                )
            }
        })

        // HomeActivityObserver's kinds, each on its source (5: no source holds the appearance
        // request; 10 and the default branch: the trial first-action sheet, below)
        playerViewModel.isPlaying.observe(this, HomeActivityObserver(this, 0))
        playerViewModel.playerPosition.observe(this, HomeActivityObserver(this, 1))
        listenViewModel.recordTitle.observe(this, HomeActivityObserver(this, 2))
        listenViewModel.currentTrackSubtitleText.observe(this, HomeActivityObserver(this, 3))
        listenViewModel.optionRequest.observe(this, HomeActivityObserver(this, 4))
        listenViewModel.recordItemsWithRecord.observe(this, HomeActivityObserver(this, 6))
        listenViewModel.progress.observe(this, HomeActivityObserver(this, 7))
        listenViewModel.theme.observe(this, HomeActivityObserver(this, 8))
        subscriptionViewModel.uiState.observe(this, HomeActivityObserver(this, 9))
        sharedViewModel.speedChanges.observe(this, HomeActivityObserver(this, 11))
        sharedViewModel.voiceChanges.observe(this, HomeActivityObserver(this, 12))
        sharedViewModel.settingsActions.observe(this, HomeActivityObserver(this, 13))
        homeViewModel.activeWorkCount.observe(this, HomeActivityObserver(this, 14))
        homeViewModel.currentItems.observe(this, HomeActivityObserver(this, 15))
        homeViewModel.selectedPage.observe(this, HomeActivityObserver(this, 16))
        homeViewModel.playRequestsView.observe(this, HomeActivityObserver(this, 17))
        // kind 18 hands a record only to a connected player: one picked before it connected goes
        // once it is, played if it was opened to play (kind 18 reads and clears autoPlay)
        homeViewModel.selectedRecordLiveData.observe(this) { playOnConnect = homeViewModel.autoPlay && playerViewModel.mediaSessionConnection.isConnected.value != true }
        homeViewModel.selectedRecordLiveData.observe(this, HomeActivityObserver(this, 18))
        playerViewModel.mediaSessionConnection.isConnected.observe(this) { connected ->
            val record = homeViewModel.selectedRecordLiveData.value
            if (connected == true && record != null) {
                homeViewModel.autoPlay = playOnConnect
                playOnConnect = false
                HomeActivityObserver(this, 18).onChanged(record)
            }
        }
        homeViewModel.snackbarMessages.observe(this, HomeActivityObserver(this, 19))
        homeViewModel.libraryLoading.observe(this, HomeActivityObserver(this, 20))
        homeViewModel.updateEvents.observe(this, HomeActivityObserver(this, 21))
        // a cancelled trial within the last year gets the 23%-off sheet once (SubscriptionCollector)
        homeViewModel.pendingNavigation.observe(this, HomeActivityObserver(this, 22))
        observeTrialFirstAction()

        binding.miniPlayer.setOnClickListener(HomeViewClickListener(this, 0))
        binding.fab.setOnClickListener(HomeViewClickListener(this, 1))
        binding.playPauseButton.setOnClickListener(HomeViewClickListener(this, 2))
        // the account screen
        binding.profileButton.setOnClickListener {
            startActivity(Intent(this, com.belmerix.speechify2.screens.profile.ProfileActivity::class.java))
        }

        if (savedInstanceState == null) {
            handleExtras(intent)
        }
    }

    // ---- the listen sheet ----

    /** A record opened to play before the player connected: played once it connects. */
    private var playOnConnect = false

    /** Shows the listen sheet over Home (once). */
    fun showListenBottomSheet() {
        if (supportFragmentManager.findFragmentByTag(LISTEN_TAG) == null) {
            ListenBottomSheet().show(supportFragmentManager, LISTEN_TAG)
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handleExtras(intent)
    }

    /** The extras the splash and the notifications pass. */
    private fun handleExtras(intent: Intent) {
        intent.getStringExtra(EXTRA_RECORD_ID)?.let { recordId ->
            // the named record is shown and played (PlayingItemLoader, HomeActivityObserver kind 17)
            homeViewModel.viewModelScope.launch(app.billing.AppCoroutines.ioContext()) {
                homeViewModel.loadPlayingItem(recordId)
            }
        }
        if (intent.getBooleanExtra(EXTRA_SHOW_ADD_DOCUMENT_POP_UP, false)) {
            showAddFileDialog()
        }
        if (intent.getBooleanExtra(EXTRA_CANCEL, false)) {
            confirmCancelUpdating()
        }
        if (intent.getBooleanExtra(EXTRA_SHOW_UP_SELL_DIALOG, false) && !intent.hasExtra(EXTRA_SKU_ID)) {
            showUpsell()
        }
        // the discount reminder's offer names its product: the discount sheet sells it
        if (intent.getStringExtra(EXTRA_SKU_ID) == com.belmerix.speechify2.models.SubscriptionVariant.ANNUAL_108.productId) {
            app.upsell.DiscountUpsellSheet().show(supportFragmentManager, DIALOG_TAG)
        }
    }

    /** The subscription state and purchase flow the upsell sheets share with this screen. */
    val subscriptionViewModel: com.belmerix.speechify2.screens.payments.SubscriptionViewModel by viewModels {
        component.subscriptionViewModelFactory()
    }

    /** The trial upsell sheet, with [title] as its heading (the default one when null). */
    fun showUpsell(title: String? = null) {
        subscriptionViewModel.trackTrialUpsellViewed(
            title ?: getString(R.string.fragment_upsell_bottomsheet_label_unlock_full_access_to_speechify_premium)
        )
        app.upsell.UpsellBottomSheetFragment().show(supportFragmentManager, UPSELL_TAG)
    }

    override fun onDestroy() {
        if (instance === this) instance = null
        super.onDestroy()
    }

    /** The mini-player shows the record Home hands the player (HomeActivityObserver kinds 17, 18). */
    fun updateCurrentTrack(record: Record) {
        binding.titleView.text = record.title
    }

    /** A subscription error with a message (HomeActivityObserver kind 9); none posts nothing. */
    fun showErrorMessage(resId: Int?) {
        if (resId != null) Snackbar.make(binding.root, resId, Snackbar.LENGTH_LONG).show()
    }

    /**
     * A snackbar's action (HomeActivityObserver kind 19): restart the playing record, play the
     * latest one, or finish a downloaded app update.
     */
    fun onSnackAction(action: SnackMessage.Action<*>) {
        when (action.type) {
            HomeViewModel.PendingAction.RESTART_CURRENT_ARTICLE -> playerViewModel.dispatch(PlayerEvent.Select(0))
            HomeViewModel.PendingAction.PLAY_LATEST_ARTICLE -> homeViewModel.postFirstRecord()
            HomeViewModel.PendingAction.FINISH_UPDATE -> appUpdateManager.completeUpdate()
            else -> {}
        }
    }

    /** The notification's Cancel: asks, then HomeDialogClickListener(1) drops the queued imports. */
    fun confirmCancelUpdating() {
        val dialog = AlertDialog.Builder(this)
            .setTitle(R.string.home_cancel_updating_title)
            .setPositiveButton(R.string.home_cancel_updating, HomeDialogClickListener(this, 1))
            .setNegativeButton(R.string.common_action_cancel, null)
            .create()
        addDocumentDialog = dialog
        dialog.show()
    }

    /** The add-document chooser; an anonymous user is asked to sign in first. */
    fun showAddFileDialog() {
        val user = FirebaseAuth.getInstance().currentUser
        if (user == null || user.isAnonymous) {
            showSignInDialog()
            return
        }
        val view = DialogAddDocumentBinding.inflate(LayoutInflater.from(this))
        val dialog = AlertDialog.Builder(this)
            .setTitle(R.string.home_add_document)
            .setView(view.root)
            .create()
        view.scanButton.setOnClickListener(DialogActionClickListener(dialog, this, 0))
        view.fileButton.setOnClickListener(DialogActionClickListener(dialog, this, 1))
        view.pasteButton.setOnClickListener(DialogActionClickListener(dialog, this, 2))
        view.webButton.setOnClickListener(DialogActionClickListener(dialog, this, 3))
        addDocumentDialog = dialog
        dialog.show()
    }

    /** "Sign in first": Sign up (positive) or Sign in opens AuthActivity. */
    fun showSignInDialog() {
        val dialog = AlertDialog.Builder(this)
            .setTitle(R.string.home_sign_in_first_title)
            .setMessage(R.string.home_sign_in_first_message)
            .setPositiveButton(R.string.home_sign_up, HomeDialogClickListener(this, 0))
            .setNegativeButton(R.string.home_sign_in, HomeDialogClickListener(this, 0))
            .create()
        addDocumentDialog = dialog
        dialog.show()
    }

    fun openScanFlow() {
        importLauncher.launch(Intent().setClassName(this, "com.belmerix.speechify2.screens.scan.ScanFlowActivity"))
    }

    fun openFilePicker() {
        filePickerLauncher.launch(
            Intent(Intent.ACTION_OPEN_DOCUMENT).addCategory(Intent.CATEGORY_OPENABLE).setType("*/*")
                .putExtra(Intent.EXTRA_MIME_TYPES, arrayOf("application/pdf", "application/epub+zip"))
        )
    }

    fun openPasteText(text: String?) {
        val intent = Intent().setClassName(this, "com.belmerix.speechify2.screens.text.PasteTextActivity")
        if (text != null) intent.putExtra(Intent.EXTRA_TEXT, text)
        importLauncher.launch(intent)
    }

    fun openZenveZo(url: String?) {
        val intent = Intent().setClassName(this, "com.belmerix.speechify2.screens.zenveZo.ZenveZoActivity")
        if (url != null) intent.putExtra(Intent.EXTRA_TEXT, url)
        importLauncher.launch(intent)
    }

    fun openEditText(recordId: String, position: Int) {
        editLauncher.launch(
            Intent().setClassName(this, "com.belmerix.speechify2.screens.edit.EditTextActivity")
                .putExtra("recordId", recordId)
                .putExtra("position", position)
        )
    }

    /** Shares the record's source link (the swipe action does the same). */
    fun shareRecord(record: Record) {
        val sendIntent = Intent().apply {
            action = Intent.ACTION_SEND
            putExtra(Intent.EXTRA_TEXT, record.sourceUrl ?: record.title)
            type = "text/plain"
        }
        startActivity(Intent.createChooser(sendIntent, null))
    }

    /** Asks before deleting; the positive button runs RecordDeleteClickListener. */
    fun confirmDeleteRecord(record: Record) {
        AlertDialog.Builder(this)
            .setTitle(R.string.home_delete_confirm_title)
            .setMessage(record.title)
            .setPositiveButton(R.string.home_action_delete, RecordDeleteClickListener(this, record))
            .setNegativeButton(R.string.common_action_cancel, null)
            .show()
    }

    /** The options menu of a record (share, rename, delete, edit). */
    fun showOptionMenu(record: Record, position: Int) {
        val menu = OptionMenuFragment()
        menu.record = record
        menu.selectedPosition = position
        menu.listener = RecordActionListener(this)
        menu.show(supportFragmentManager, DIALOG_TAG)
    }

    /** Stops playback when the record is the one playing. */
    fun stopPlaybackOf(record: Record) {
        val connection = component.mediaSessionConnection.get()
        if (connection.playingRecordId.value == record.id) {
            if (connection.isConnected.value == true) connection.transportControls.stop()
            connection.playingRecordId.value = null
        }
    }

    // ---- the trial first-action sheet ----

    /** True while the home tutorial's tap targets run (app.home.HomeTutorialStarter sets it). */
    @JvmField var hasStarted = false

    /** The add button's tutorial target clicked (app.home.HomeTutorialCallback): the add-document chooser. */
    fun addFab_OnClick() = showAddFileDialog()

    /** The sheet's view model, from the activity's store and default factory as the sheet asks. */
    val trialFirstActionViewModel: TrialFirstActionViewModel by viewModels()

    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() = component.trialFirstActionViewModelFactory(super.defaultViewModelProviderFactory)

    private var trialChoiceObserved = false

    /**
     * HomeActivityObserver's default branch: HomeViewModel.refreshEvents turns TRUE for a signed-in
     * trial user (SubscriptionCollector); the sheet shows when it hasn't been seen, no tutorial is
     * running and the home tutorials have been seen.
     */
    private fun observeTrialFirstAction() {
        homeViewModel.refreshEvents.observe(this, HomeActivityObserver(this, TRIAL_FIRST_ACTION_KIND))
        // a sheet restored with the activity still hands its choice here
        if (supportFragmentManager.findFragmentByTag(TRIAL_TAG) != null) observeTrialChoice()
    }

    /** Shows the trial first-action sheet once: it is marked seen as it opens. */
    fun showTrialFirstActionDialog() {
        component.preferences.get().preferences.edit().putBoolean(SEEN_TRIAL_FIRST_ACTION_VIEW, true).apply()
        observeTrialChoice()
        TrialFirstActionFragment().show(supportFragmentManager, TRIAL_TAG)
    }

    /** HomeActivityObserver's kind 10: the sheet's choice opens its import path; an anonymous user signs in first. */
    private fun observeTrialChoice() {
        if (trialChoiceObserved) return
        trialChoiceObserved = true
        trialFirstActionViewModel.recordType.observe(this, HomeActivityObserver(this, 10))
    }

    /** Builds HomeViewModel from the app component's singletons. */
    class HomeViewModelFactory(private val component: AppComponent) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            val app = component.application
            return HomeViewModel(
                app,
                component.repository.get(),
                PageRepository(component.authRepository.get(), component.subscriptionRepository.get()),
                component.authRepository.get(),
                component.workManager.get(),
                app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager,
                component.speechifyManager.get(),
                component.appUpdateManager.get(),
                component.localDatabase.get().getPendingRecordItemsDao(),
                component.localDatabase.get().getPendingRecordFileDao(),
                component.preferences.get(),
                component.uiMessenger.get(),
                component.crashlytics.get(),
                null,
                component.mediaSessionConnection.get(),
                component.remoteConfig.get(),
            ) as T
        }
    }

    /** The `when` mappings HomeActivityObserver's kinds 10 and 13 read (Kotlin's own are private to their class). */
    object WhenMappings {
        /** Record.Type to the import: 1 web page, 2 and 3 file, 4 pasted text, 5 scan. */
        @JvmField
        val `$EnumSwitchMapping$0` = IntArray(Record.Type.values().size).also {
            it[Record.Type.WEB.ordinal] = 1
            it[Record.Type.FILE.ordinal] = 2
            it[Record.Type.PDF.ordinal] = 3
            it[Record.Type.TXT.ordinal] = 4
            it[Record.Type.SCAN.ordinal] = 5
        }

        /** SharedViewModel.SettingsAction to the settings: 1 speed, 2 voice, 3 Wi-Fi. */
        @JvmField
        val `$EnumSwitchMapping$1` = IntArray(SharedViewModel.SettingsAction.values().size).also {
            it[SharedViewModel.SettingsAction.SHOW_SPEED_SETTINGS.ordinal] = 1
            it[SharedViewModel.SettingsAction.SHOW_VOICE_SETTINGS.ordinal] = 2
            it[SharedViewModel.SettingsAction.SHOW_WIFI_SETTINGS.ordinal] = 3
        }
    }

    companion object {
        /** The Home on screen (HomeActivityObserver reads it). */
        @JvmField
        var instance: HomeActivity? = null

        const val DIALOG_TAG = "OptionMenuFragment"
        const val RENAME_DIALOG_TAG = "RenameDialogFragment"
        const val EXTRA_RECORD_ID = "recordId"
        const val EXTRA_SHOW_ADD_DOCUMENT_POP_UP = "EXTRA_SHOW_ADD_DOCUMENT_POP_UP"
        const val EXTRA_SHOW_UP_SELL_DIALOG = "EXTRA_SHOW_UP_SELL_DIALOG"
        const val EXTRA_SKU_ID = "EXTRA_SKU_ID"
        const val UPSELL_TAG = "upsell"
        const val LISTEN_TAG = "ListenBottomSheet"
        const val EXTRA_CANCEL = "EXTRA_CANCEL"
        const val NOTIFICATION_ID = 111
        const val TRIAL_TAG = "TrialFirstActionFragment"
        /** HomeActivityObserver's default branch (any kind outside 0 to 22). */
        const val TRIAL_FIRST_ACTION_KIND = 23
        const val SEEN_TRIAL_FIRST_ACTION_VIEW = "SEEN_TRIAL_FIRST_ACTION_VIEW"
        const val SEEN_HOME_TUTORIALS = "SEEN_HOME_TUTORIALS"
    }
}
