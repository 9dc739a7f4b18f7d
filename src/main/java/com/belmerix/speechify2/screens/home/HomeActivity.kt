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
import app.home.HomeDialogClickListener
import app.home.LibraryItemActionHandler
import app.home.OptionMenuFragment
import app.home.RecordActionListener
import app.home.RecordDeleteClickListener
import app.home.TrialFirstActionFragment
import com.belmerix.speechify2.R
import com.belmerix.speechify2.databinding.ActivityHomeBinding
import com.belmerix.speechify2.databinding.DialogAddDocumentBinding
import com.belmerix.speechify2.models.Record
import com.belmerix.speechify2.screens.common.LibraryAdapter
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

    /** The chooser or sign-in dialog last shown (tests read it). */
    var addDocumentDialog: AlertDialog? = null

    /** The file picker (J13): the picked document is queued as a pending record. */
    val filePickerLauncher = registerForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        if (uri != null) {
            homeViewModel.queueFileImport(uri, contentResolver)
        }
    }

    /**
     * The scan, paste-text and web-page imports (HomeActivityResultCallback's kind 0): the pending
     * record they close with ("recordId") is queued for the page worker. Only a result that carries
     * the id is scheduled (the first commit read a missing id as record 0).
     */
    val importLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        val extras = result.data?.extras
        if (result.resultCode == RESULT_OK && extras != null && extras.containsKey("recordId")) {
            homeViewModel.scheduleItem(extras.getLong("recordId"), true)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityHomeBinding.inflate(layoutInflater)
        setContentView(binding.root)

        libraryAdapter = LibraryAdapter(emptyList(), LibraryItemActionHandler(this))
        val layoutManager = LinearLayoutManager(this)
        binding.recyclerView.layoutManager = layoutManager
        binding.recyclerView.adapter = libraryAdapter
        binding.recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                homeViewModel.onRecyclerScrolled(
                    layoutManager.findLastVisibleItemPosition(),
                    libraryAdapter.itemCount,
                )
            }
        })

        homeViewModel.currentItems.observe(this) { rows ->
            libraryAdapter.items = rows
            libraryAdapter.notifyDataSetChanged()
        }
        homeViewModel.showEmptyState.observe(this) { empty ->
            binding.emptyView.visibility = if (empty == true) View.VISIBLE else View.GONE
        }
        homeViewModel.hasNoActiveLoad.observe(this) { loading ->
            binding.progressIndicator.visibility = if (loading == true) View.VISIBLE else View.GONE
        }
        homeViewModel.snackbarMessages.observe(this) { message ->
            if (message != null) {
                val snackbar = Snackbar.make(binding.root, message.message, Snackbar.LENGTH_LONG)
                message.action?.let { action ->
                    snackbar.setAction(action.title) {
                        if (action.type == HomeViewModel.PendingAction.PLAY_LATEST_ARTICLE) {
                            homeViewModel.postFirstRecord()
                        }
                    }
                }
                snackbar.show()
            }
        }
        homeViewModel.activeWorkCount.observe(this) { queueSize -> showUpdatingLibrary(queueSize ?: 0) }
        homeViewModel.selectedRecordLiveData.observe(this) { record ->
            binding.titleView.text = record?.title
            binding.subtitleView.text = record?.recordType?.displayName
        }

        binding.fab.setOnClickListener { showAddFileDialog() }

        // a cancelled trial within the last year gets the 23%-off sheet once (SubscriptionCollector)
        homeViewModel.pendingNavigation.observe(this) { show ->
            if (show == true) app.upsell.DiscountUpsellSheet().show(supportFragmentManager, DISCOUNT_TAG)
        }
        observeTrialFirstAction()

        observeListening()

        if (savedInstanceState == null) {
            handleExtras(intent)
        }
    }

    // ---- the listen sheet (J18) ----

    /** Shows the listen sheet over Home (once). */
    fun showListenBottomSheet() {
        if (supportFragmentManager.findFragmentByTag(LISTEN_TAG) == null) {
            ListenBottomSheet().show(supportFragmentManager, LISTEN_TAG)
        }
    }

    /** True once the player's position is forwarded to the sheet's view model. */
    private var followsPlayer = false

    /**
     * What HomeActivityObserver's branches 18 and 1 do, until it builds: a record opened to play
     * (autoPlay) shows the sheet, loads its pages and plays it; the player's position reaches the
     * sheet's view model (the spoken word's highlight follows it).
     */
    private fun observeListening() {
        homeViewModel.selectedRecordLiveData.observe(this) { record ->
            if (record == null || !homeViewModel.autoPlay) return@observe
            homeViewModel.autoPlay = false
            showListenBottomSheet()
            val listen = ViewModelProvider(this, component.listenViewModelFactory())[ListenViewModel::class.java]
            val player = ViewModelProvider(this, component.playerViewModelFactory())[com.belmerix.speechify2.player.PlayerViewModel::class.java]
            listen.requestRecord(record, true)
            if (!followsPlayer) {
                followsPlayer = true
                player.playerPosition.observe(this) { position -> if (position != null) listen.playerPosition.value = position }
            }
            // the session may still be connecting (the first record opened): it is played once connected
            val connection = player.mediaSessionConnection
            connection.isConnected.observe(this, object : androidx.lifecycle.Observer<Boolean> {
                override fun onChanged(value: Boolean) {
                    if (!value) return
                    connection.isConnected.removeObserver(this)
                    connection.transportControls.playFromMediaId(
                        record.id,
                        androidx.core.os.bundleOf("EXTRA_SHOULD_PLAY" to true, "EXTRA_LAST_CHAR_INDEX" to (record.charIndex ?: 0)),
                    )
                }
            })
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handleExtras(intent)
    }

    /** The extras the splash and the notifications pass. */
    private fun handleExtras(intent: Intent) {
        intent.getStringExtra(EXTRA_RECORD_ID)?.let { recordId ->
            homeViewModel.selectRecordById(recordId)
        }
        if (intent.getBooleanExtra(EXTRA_SHOW_ADD_DOCUMENT_POP_UP, false)) {
            showAddFileDialog()
        }
        if (intent.getBooleanExtra(EXTRA_CANCEL, false)) {
            confirmCancelUpdating()
        }
        if (intent.getBooleanExtra(EXTRA_SHOW_UP_SELL_DIALOG, false)) {
            showUpsell()
        }
    }

    /** The subscription state and purchase flow the upsell sheets share with this screen. */
    val subscriptionViewModel: com.belmerix.speechify2.screens.payments.SubscriptionViewModel by viewModels {
        component.subscriptionViewModelFactory()
    }

    /** The trial upsell sheet (J24), with [title] as its heading (the default one when null). */
    fun showUpsell(title: String? = null) {
        subscriptionViewModel.trackTrialUpsellViewed(
            title ?: getString(R.string.fragment_upsell_bottomsheet_label_unlock_full_access_to_speechify_premium)
        )
        app.upsell.UpsellBottomSheetFragment().show(supportFragmentManager, UPSELL_TAG)
    }

    /**
     * The "updating library" notification (id 111, channel "ProcessPage") while imports are queued,
     * with a Cancel action that reopens Home with EXTRA_CANCEL; gone when the queue is empty.
     */
    fun showUpdatingLibrary(queueSize: Int) {
        val manager = getSystemService(NotificationManager::class.java) ?: return
        if (queueSize == 0) {
            manager.cancel(NOTIFICATION_ID)
            return
        }
        manager.createNotificationChannel(
            android.app.NotificationChannel(
                CHANNEL_PROCESS_PAGE, getString(R.string.home_channel_process_page),
                NotificationManager.IMPORTANCE_LOW,
            )
        )
        val open = android.app.PendingIntent.getActivity(
            this, 0, Intent(this, HomeActivity::class.java), android.app.PendingIntent.FLAG_IMMUTABLE,
        )
        val cancel = android.app.PendingIntent.getActivity(
            this, NOTIFICATION_ID, Intent(this, HomeActivity::class.java).putExtra(EXTRA_CANCEL, true),
            android.app.PendingIntent.FLAG_IMMUTABLE,
        )
        val text = if (queueSize > 1) {
            resources.getQuantityString(R.plurals.home_more_items_to_process, queueSize - 1, queueSize - 1)
        } else {
            getString(R.string.home_adding_document)
        }
        val notification = androidx.core.app.NotificationCompat.Builder(this, CHANNEL_PROCESS_PAGE)
            .setSmallIcon(R.drawable.ic_speechifylogo)
            .setContentTitle(getString(R.string.home_updating_library))
            .setContentText(text)
            .setContentIntent(open)
            .addAction(0, getString(R.string.common_action_cancel), cancel)
            .setProgress(0, 0, true)
            .build()
        manager.notify(NOTIFICATION_ID, notification)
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
        filePickerLauncher.launch(arrayOf("application/pdf", "application/epub+zip", "text/plain"))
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
        startActivity(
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

    // ---- the trial first-action sheet (J27) ----

    /** True while the home tutorial's tap targets run (app.home.HomeTutorialStarter sets it). */
    var hasStarted = false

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
        homeViewModel.refreshEvents.observe(this) { trial ->
            val prefs = component.preferences.get().preferences
            if (trial == true && !prefs.getBoolean(SEEN_TRIAL_FIRST_ACTION_VIEW, false) && !hasStarted &&
                prefs.getBoolean(SEEN_HOME_TUTORIALS, false)
            ) {
                showTrialFirstActionDialog()
            }
        }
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
        trialFirstActionViewModel.recordType.observe(this) { type ->
            val user = FirebaseAuth.getInstance().currentUser
            if (user != null && user.isAnonymous) {
                showSignInDialog()
                return@observe
            }
            when (type) {
                Record.Type.WEB -> openZenveZo(null)
                Record.Type.FILE, Record.Type.PDF -> openFilePicker()
                Record.Type.TXT -> openPasteText(null)
                Record.Type.SCAN -> openScanFlow()
                else -> {}
            }
        }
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
                com.google.android.play.core.appupdate.AppUpdateManagerFactory.create(app),
                component.localDatabase.get().getPendingRecordItemsDao(),
                component.localDatabase.get().getPendingRecordFileDao(),
                component.preferences.get(),
                component.uiMessenger.get(),
                null,
                null,
                component.mediaSessionConnection.get(),
                component.remoteConfig.get(),
            ) as T
        }
    }

    companion object {
        const val DIALOG_TAG = "OptionMenuFragment"
        const val RENAME_DIALOG_TAG = "RenameDialogFragment"
        const val EXTRA_RECORD_ID = "recordId"
        const val EXTRA_SHOW_ADD_DOCUMENT_POP_UP = "EXTRA_SHOW_ADD_DOCUMENT_POP_UP"
        const val EXTRA_SHOW_UP_SELL_DIALOG = "EXTRA_SHOW_UP_SELL_DIALOG"
        const val UPSELL_TAG = "upsell"
        const val LISTEN_TAG = "ListenBottomSheet"
        const val DISCOUNT_TAG = "discountUpsell"
        const val EXTRA_CANCEL = "EXTRA_CANCEL"
        const val NOTIFICATION_ID = 111
        const val CHANNEL_PROCESS_PAGE = "ProcessPage"
        const val TRIAL_TAG = "TrialFirstActionFragment"
        const val SEEN_TRIAL_FIRST_ACTION_VIEW = "SEEN_TRIAL_FIRST_ACTION_VIEW"
        const val SEEN_HOME_TUTORIALS = "SEEN_HOME_TUTORIALS"
    }
}
