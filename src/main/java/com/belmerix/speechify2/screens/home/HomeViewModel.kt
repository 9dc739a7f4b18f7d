/*
 * HomeViewModel holds the Home screen's state. It merges pending imports from the local database
 * with paged library items into one row list, tracks which record is selected, and passes
 * app-update, snackbar and import-progress events to the screen. The init block starts collectors
 * on the IO context that post into LiveData. loadLibraryItems drives paging through
 * libraryStateFlow, and its collector may auto-select a record on the first load. File imports
 * write pending rows and then enqueue ProcessPageWorker under one unique work name, so imports
 * queue one after another. onCleared removes the update listeners that init registers.
 */
package com.belmerix.speechify2.screens.home

import app.analytics.AnalyticsManager as TrackingManager
import app.analytics.DripManager
import app.auth.LibraryRepository
import app.storage.SettingsStore
import com.belmerix.speechify2.workers.ProcessPageWorker
import app.home.observeUser
import app.storage.SeedRecords
import app.home.isDemoArticle
import android.app.Application
import android.app.NotificationManager
import android.content.ContentResolver
import android.net.Uri
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.asLiveData
import androidx.lifecycle.distinctUntilChanged
import androidx.lifecycle.map
import androidx.lifecycle.viewModelScope
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.workDataOf
import com.belmerix.speechify2.R
import com.belmerix.speechify2.common.tts.models.EngineState
import com.belmerix.speechify2.models.LibraryItem
import com.belmerix.speechify2.models.Record
import com.belmerix.speechify2.models.Subscription
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.install.InstallStateUpdatedListener
import com.google.android.play.core.install.model.InstallStatus
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import app.localdb.PendingRecord
import app.localdb.PendingRecordDao
import app.localdb.PendingRecordFile
import app.localdb.PendingRecordFileDao
import app.localdb.PendingRecordWithAttachments
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import media.MediaSessionConnection
import app.auth.AuthRepository
import repository.PageRepository
import app.longtext.ListRow
import app.billing.AppCoroutines
import app.billing.UiMessenger
import app.billing.Resource
import app.billing.SingleLiveEvent
import app.billing.SnackMessage
import java.io.File
import java.util.Date

class HomeViewModel(
    application: Application,

    val libraryRepository: LibraryRepository,
    val pageRepository: PageRepository,
    val cloudRepository: AuthRepository,
    val workManager: WorkManager,
    val notificationManager: NotificationManager,
    val dripManager: DripManager,
    private val appUpdateManager: AppUpdateManager,

    private val pendingRecordDao: PendingRecordDao,
    private val pendingRecordFileDao: PendingRecordFileDao,
    val preferences: SettingsStore,

    val uiMessenger: UiMessenger,
    // read by the subscription effects (app.home.SubscriptionCollector) and the user's identification
    val firebaseCrashlytics: FirebaseCrashlytics,
    val firebaseMessaging: FirebaseMessaging?,
    private val mediaSessionConnection: MediaSessionConnection,
    val remoteConfig: FirebaseRemoteConfig?,
) : AndroidViewModel(application) {

    /**
     * Collector of the current library query. It is cancelled before a larger query starts, so
     * only one collector writes libraryStateFlow and libraryItemsFlow.
     */
    private var loadJob: Job? = null

    /**
     * Set by selectRecord. While it is true, the library collector's no-record branch leaves the
     * empty state alone.
     */
    @JvmField var autoPlay = false

    /**
     * A folder named after the app_name string inside the app cache directory, created when the
     * view model is built.
     */
    private val cacheFolder = File(
        application.cacheDir,
        application.resources.getString(R.string.app_name)
    ).also { it.mkdirs() }

    /**
     * One-shot event carrying the update info once Play's lookup succeeds.
     */
    val updateEvents = SingleLiveEvent<AppUpdateInfo>()

    /**
     * True only while the install status reported to installStateListener is DOWNLOADING.
     */
    val isLoading = MutableLiveData(false)

    val installStateListener = InstallStateUpdatedListener { state ->
        isLoading.postValue(state.installStatus() == InstallStatus.DOWNLOADING)
    }

    /** A finished download posts the "updated, restart" snackbar; its Restart completes the update. */
    val updateStateListener = app.home.UpdateStateListener(this)

    /**
     * The library half of currentItems, replaced wholesale on each emission of the paged query.
     */
    private val libraryItemsFlow = MutableStateFlow(listOf<LibraryItem>())
    /**
     * The pending-import half of currentItems, already passed through filterSuccessful.
     */
    private val unfilteredItemsFlow = MutableStateFlow(listOf<PendingRecordWithAttachments>())

    var subscription: Resource<Subscription> = Resource.Loading()

    /**
     * Number of unfinished ProcessPageWorker runs in the shared unique chain. distinctUntilChanged
     * stops repeats, so 2 then 2 notifies observers once.
     */
    val activeWorkCount: LiveData<Int> =
        workManager.getWorkInfosForUniqueWorkLiveData(ProcessPageWorker.UNIQUE_WORK_NAME).map { workInfo ->
            workInfo.count { !it.state.isFinished }
        }.distinctUntilChanged()

    val currentItems = MutableLiveData<List<ListRow>>()

    /**
     * Mirrors preferences.lastPage.
     */
    val selectedPage = MutableLiveData<Long>()

    val showEmptyState = MutableLiveData<Boolean>()

    val snackbarMessages = SingleLiveEvent<SnackMessage<PendingAction>>()

    val pendingNavigation = SingleLiveEvent<Boolean>()

    val refreshEvents = SingleLiveEvent<Boolean>()

    val selectedRecord: MutableLiveData<Record> = MutableLiveData()

    val selectedRecordLiveData: LiveData<Record> = selectedRecord

    val playRequests = SingleLiveEvent<Record>()

    val playRequestsView: LiveData<Record> = playRequests

    /**
     * Null means no page has been requested yet; libraryLoading treats that as loading.
     */
    private val libraryStateFlow = MutableStateFlow<LibraryState?>(null)

    /**
     * Snapshot of paging. page is the number of 25-item pages the last query covered, and
     * hasNextPage tells loadLibraryItems whether to ask again.
     */
    sealed class LibraryState(
        val items: List<LibraryItem>,
        val page: Long,
        val hasNextPage: Boolean,
    ) {
        class LoadingState(
            items: List<LibraryItem>,
            page: Long,
            hasNextPage: Boolean,
        ) : LibraryState(items, page, hasNextPage)

        class LoadedState(
            items: List<LibraryItem>,
            page: Long,
            hasNextPage: Boolean,
        ) : LibraryState(items, page, hasNextPage)
    }

    // true while nothing has been loaded yet or a page is being loaded
    val libraryLoading: LiveData<Boolean> = libraryStateFlow
        .map { it == null || it is LibraryState.LoadingState }
        .asLiveData()
        .distinctUntilChanged()

    /**
     * Becomes true once selectRecord runs. From then on, the no-record branch of the library
     * collector skips updating the empty state.
     */
    private val recordSelected = MutableLiveData(false)

    /** Set when Home opens on a record its `recordId` extra names and the library holds: the first page then selects none. */
    @Volatile
    var recordNamed = false

    init {
        // Non-null messages from uiMessenger are wrapped as snackbar events.
        viewModelScope.launch(AppCoroutines.ioContext()) {
            uiMessenger.messages.filterNotNull().collect {
                snackbarMessages.postValue(SnackMessage(it))
            }
        }

        viewModelScope.launch(AppCoroutines.ioContext()) {
            // Cached here so selectRecord can refuse selections while the subscription is still
            // loading.
            pageRepository.subscription.collect {
                subscription = it
            }
        }

        // the subscription's effects: reminder topic, discount offer, trial, revenue
        viewModelScope.launch(AppCoroutines.ioContext()) {
            app.home.SubscriptionCollector(this@HomeViewModel).collect()
        }

        viewModelScope.launch(AppCoroutines.ioContext()) {
            // showEmptyState has several writers: this collector, the libraryItemsFlow collector
            // and updateEmptyState all post to it.
            libraryStateFlow.filterNotNull().collect {
                val hasNoItems = it.items.isEmpty()
                showEmptyState.postValue(hasNoItems)
            }
        }

        val pendingRows = unfilteredItemsFlow.map { items -> items.map { ListRow.ItemRow(it) } }
        val libraryRows = libraryItemsFlow.map { items -> items.map { ListRow.LibraryItemRow(it) } }
        viewModelScope.launch(AppCoroutines.ioContext()) {
            // Both StateFlows start with empty lists, so the first combined value is an empty
            // list. Pending rows always come before library rows.
            pendingRows.combine(libraryRows) { pending, library -> pending + library }
                .collect { currentItems.postValue(it) }
        }

        viewModelScope.launch(AppCoroutines.ioContext()) {
            // Each database change replaces the pending list with its filtered form.
            libraryRepository.pendingRecordDao.observeAll().collect {
                unfilteredItemsFlow.value = filterSuccessful(it)
            }
        }

        // Only a successful lookup posts an event; a failed one posts nothing.
        appUpdateManager.appUpdateInfo.addOnSuccessListener { updateEvents.postValue(it) }
        // Both listeners are registered here and removed in onCleared.
        appUpdateManager.registerListener(installStateListener)
        appUpdateManager.registerListener(updateStateListener)

        viewModelScope.launch(AppCoroutines.ioContext()) {
            preferences.lastPage.collect {
                selectedPage.postValue(it)
            }
        }

        // the signed-in user registered with the support chat and analytics
        viewModelScope.launch(AppCoroutines.ioContext()) {
            app.home.setupIdentificationTracking(this@HomeViewModel)
        }

        // pending imports left when the app was closed are queued again
        viewModelScope.launch(AppCoroutines.ioContext()) {
            app.home.schedulePendingRecordWorkers(this@HomeViewModel)
        }

        viewModelScope.launch(AppCoroutines.ioContext()) {
            libraryItemsFlow.collect {
                showEmptyState.postValue(it.isEmpty())
            }
        }

        // libraryStateFlow is still null here, so this first load queries a limit of 25.
        loadLibraryItems()

        // "ready to listen" when the page worker has made a record of a pending import
        viewModelScope.launch(AppCoroutines.ioContext()) {
            app.home.ReadyToListenCollector(this@HomeViewModel).collect()
        }

        viewModelScope.launch(AppCoroutines.ioContext()) {
            // With no Record among the items (an empty list or only other item types), the first
            // record or the seed story is selected. The empty state is then updated only if the
            // user has not selected anything and autoplay is off.
            libraryItemsFlow.collect { items ->
                val hasNormalRecords = items.any { it is Record }
                if (!hasNormalRecords) {
                    postFirstRecord()

                    val noSelections = recordSelected.value != true
                    if (noSelections && !autoPlay) {
                        updateEmptyState(items.isEmpty())
                    }
                } else {
                    val libraryItemsHasItems = libraryItemsFlow.value.isNotEmpty()
                    updateEmptyState(!libraryItemsHasItems)
                }
            }
        }
    }

    // keeps pending records that have pages or a non-empty attachment
    fun filterSuccessful(items: List<PendingRecordWithAttachments>): List<PendingRecordWithAttachments> =
        items.filter {
            // A pending row survives if any source holds data. For example, a text import with
            // empty text and no images is dropped.
            it.recordImages.isNotEmpty() ||
                    (it.fileRecord?.path?.isNotEmpty() ?: false) ||
                    (it.textRecord?.text?.isNotEmpty() ?: false) ||
                    (it.zenveZoRecord?.url?.isNotEmpty() ?: false)
        }

    // the first record in the user's library or the default seed record
    fun postFirstRecord() {
        // If the library holds no record, the story seed record is selected instead.
        val firstItem = libraryItemsFlow.value.filterIsInstance<Record>().firstOrNull()
        // postValue is used because callers run on IO threads.
        selectedRecord.postValue(firstItem ?: SeedRecords.storyRecord)
    }

    override fun onCleared() {
        super.onCleared()
        // Unregisters the listeners added in init, so Play no longer calls into a cleared view
        // model.
        appUpdateManager.unregisterListener(installStateListener)
        appUpdateManager.unregisterListener(updateStateListener)
    }

    /**
     * Ignored while a load runs or when the last load reported no next page. Otherwise it widens
     * the query. Example: after the first load, page is 1 with a next page, so the next call
     * queries 50 items.
     */
    fun loadLibraryItems() {
        val state = libraryStateFlow.value
        if (state is LibraryState.LoadingState) {
            // we are already loading, we don't want another job
            return
        } else if (state is LibraryState.LoadedState) {
            if (!state.hasNextPage) {
                // we have all the data, no need to load any more pages
                return
            }
        }
        // The wider query already contains the earlier items, so the old collector is dropped.
        loadJob?.cancel()
        // Items already shown are kept while loading, so the list does not blank out.
        libraryStateFlow.value = LibraryState.LoadingState(
            state?.items ?: emptyList(),
            state?.page ?: 0L,
            state?.hasNextPage ?: true
        )

        loadJob = viewModelScope.launch(AppCoroutines.ioContext()) {
            // pages hold 25 items each
            val limit = ((state?.page ?: 0L) + 1L) * 25L
            var autoSelected = false
            var lastUserId: String? = null
            // Emits whenever either the library query or the signed-in user changes.
            combine(
                libraryRepository.listenToLibraryItems(limit),
                cloudRepository.observeUser(),
            ) { pagedList, user -> pagedList to user }
                .collect { (pagedList, user) ->
                    libraryStateFlow.value = LibraryState.LoadedState(
                        pagedList.items,
                        pagedList.requestedLimit / 25L,
                        pagedList.isNextPageAvailable
                    )
                    libraryItemsFlow.value = pagedList.items
                    // A different uid, or a sign-in or sign-out, allows one more automatic
                    // selection.
                    if (lastUserId != user?.uid) {
                        // another user, the first item may be selected again
                        autoSelected = false
                    }
                    // a record named by Home's `recordId` extra (app.home.loadPlayingItem) is not
                    // replaced by the newest one
                    if (recordNamed) autoSelected = true
                    val firstItem = pagedList.items.filterIsInstance<Record>().firstOrNull()
                    if (firstItem != null) {
                        // Auto-selection only happens in the collector of the first load, for a
                        // signed-in user whose newest record is their own or a demo article.
                        if (user != null && (state?.page ?: 0L) == 0L &&
                            (user.uid == firstItem.owner || firstItem.isDemoArticle)
                        ) {
                            // When nothing plays, the newest record is selected. return@collect
                            // skips the uid update at the end, so lastUserId is set first.
                            if (!autoSelected && mediaSessionConnection.engineState.value != EngineState.PLAYING) {
                                selectedRecord.postValue(firstItem)
                                autoSelected = true
                                lastUserId = user.uid
                                return@collect
                            }
                            // When something is playing, the record being played is looked up by
                            // id in its own coroutine. A null id or a missing record leaves the
                            // selection unchanged.
                            if (!autoSelected) {
                                if (mediaSessionConnection.engineState.value == EngineState.PLAYING) {
                                    val playingId = mediaSessionConnection.playingRecordId.value
                                    if (playingId != null) {
                                        viewModelScope.launch(AppCoroutines.ioContext()) {
                                            libraryRepository.getRecord(playingId)?.let {
                                                selectedRecord.postValue(it)
                                            }
                                        }
                                    }
                                }
                                autoSelected = true
                            }
                            lastUserId = user.uid
                            return@collect
                        }
                        // When signed out, the first item replaces the selection unless the
                        // current selection is one of the seed records.
                        if (user == null) {
                            val current = selectedRecord.value
                            val seedIds = SeedRecords.records.map { it.id }
                            if (!seedIds.contains(current?.id)) {
                                selectedRecord.postValue(firstItem)
                            }
                        }
                    }
                    lastUserId = user?.uid
                }
        }
    }

    fun selectRecord(record: Record, autoPlay: Boolean) {
        // While the subscription loads, a wait message is shown and nothing is selected or
        // tracked.
        if (subscription.isLoading) {
            snackbarMessages.postValue(
                SnackMessage(R.string.activity_home_msg_wait_while_fetching_subscription)
            )
            return
        }

        TrackingManager.track(
            "document_selected",
            mapOf(
                "type" to record.recordType.name
            )
        )

        // Stored before posting, so the library collector sees the new value on its next emission.
        this.autoPlay = autoPlay

        selectedRecord.postValue(record)
        recordSelected.postValue(true)

        // document_played is only tracked when the selection starts playback.
        if (!autoPlay) {
            return
        }

        TrackingManager.track(
            "document_played",
            mapOf(
                "progress" to 0,
                "recordId" to record.id
            )
        )
    }

    /**
     * Queues an import: a pending record, then a file row pointing at it, then analytics, then the
     * worker.
     */
    fun queueFileImport(uri: Uri, contentResolver: ContentResolver) {
        viewModelScope.launch(AppCoroutines.ioContext()) {
            val type = Record.Type.FILE
            val record = PendingRecord(type, Date())
            // The returned row id links the file row and becomes the worker's input and tag.
            val id = pendingRecordDao.insert(record)
            val pendingFile = PendingRecordFile(uri.toString(), id)
            pendingRecordFileDao.insert(pendingFile)

            // get file size
            // the size only goes to analytics: a document whose size can't be read is still imported
            val fileSize = runCatching {
                // use closes the descriptor. A null descriptor or a thrown exception leaves
                // fileSize null, so no added_library_item event is sent.
                contentResolver.openFileDescriptor(uri, "r")?.use { it.statSize }
            }.getOrNull()
            if (fileSize != null) {
                TrackingManager.track(
                    "added_library_item",
                    mapOf(
                        "type" to type.name,
                        "fileSize" to fileSize
                    )
                )
            }

            TrackingManager.track(
                "usage_document_imported",
                mapOf(
                    "type" to "file"
                )
            )

            dripManager.logEvent(
                DripManager.DripEventType.USAGE_DOCUMENT_IMPORTED,
                mapOf("type" to "file")
            )

            // The pending-list observer already reflects the new rows, so no immediate refresh is
            // requested.
            scheduleItem(id, false)
        }
    }

    /**
     * Tagging with the id lets work for one pending record be found by that id.
     */
    fun scheduleItem(id: Long, selectWhenDone: Boolean) {
        val request = OneTimeWorkRequestBuilder<ProcessPageWorker>()
            .addTag(id.toString())
            .setInputData(workDataOf("DATA_UID" to id))
            .build()

        // APPEND_OR_REPLACE chains the request after unfinished work under the same name, and
        // starts a fresh chain if earlier work in it failed or was cancelled.
        workManager.enqueueUniqueWork(
            ProcessPageWorker.UNIQUE_WORK_NAME,
            ExistingWorkPolicy.APPEND_OR_REPLACE,
            request,
        )

        if (!selectWhenDone) {
            return
        }

        // Reads the pending rows once so the list updates without waiting for the observer.
        viewModelScope.launch(AppCoroutines.ioContext()) {
            val items = libraryRepository.pendingRecordDao.getAll()
            unfilteredItemsFlow.value = filterSuccessful(items)
        }
    }

    /**
     * Called from the library collector with whether the library holds no items.
     */
    fun updateEmptyState(itemsIsEmpty: Boolean) {
        if (itemsIsEmpty) {
            // An empty library shows the empty state only when no row (pending imports included)
            // is listed; with pending rows the current value is left unchanged.
            val hasItems = currentItems.value?.isNotEmpty() == true
            if (!hasItems) {
                showEmptyState.postValue(true)
            }
        } else {
            showEmptyState.postValue(false)
        }
    }

    /** Logs an analytics event (the app/home helpers' `track`). */
    fun track(eventName: String, properties: Map<String, Any>) {
        TrackingManager.track(eventName, properties)
    }

    /** Asks for the next page when the list is scrolled near its end. */
    fun onRecyclerScrolled(lastVisiblePosition: Int, itemCount: Int) {
        // Loads more when the last visible row is within 5 of the end. With 30 rows, position 25
        // triggers a load and 24 does not; with 0 rows, nothing loads.
        if (itemCount > 0 && lastVisiblePosition >= itemCount - 5) {
            loadLibraryItems()
        }
    }

    /**
     * Actions a snackbar can carry back to the screen when its button is pressed.
     */
    enum class PendingAction {
        RESTART_CURRENT_ARTICLE,
        PLAY_LATEST_ARTICLE,
        FINISH_UPDATE,
    }
}
