/*
 * Backs the listen sheet by loading a record's pages by id, turning their text into speech marks
 * and a playlist, and deriving progress, remaining time, elapsed and total time, track details and
 * the highlighted word from those marks and the player position. loadRecord stores the id, which
 * an init collector uses to look up the title. A cancellable job loads the pages, downloading them
 * when none are stored, and then onItemsLoaded and updatePlaylist publish them. Init also
 * registers a network callback, which onCleared unregisters, mirrors the online state, and turns
 * buffer fetch failures into one-shot error messages.
 */
package com.belmerix.speechify2.screens.home

import android.app.Application
import android.content.Context
import android.content.res.Configuration
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Build
import android.text.format.DateUtils
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.map
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope
import androidx.work.WorkManager
import com.belmerix.speechify2.MainApplication
import com.belmerix.speechify2.R
import com.belmerix.speechify2.common.tts.models.BufferSection
import com.belmerix.speechify2.common.tts.models.PlayerPosition
import com.belmerix.speechify2.common.tts.models.SpeechMarks
import com.belmerix.speechify2.models.Record
import app.billing.AppCoroutines
import app.billing.BufferStateHolder
import app.billing.NetworkMonitor
import app.billing.ReaderSettings
import app.billing.Resource
import app.billing.SingleLiveEvent
import extensions.combineLiveData
import app.callbacks.asFlow
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import app.localdb.ProcessedPage
import app.home.PageSortComparator
import app.auth.LibraryRepository
import app.auth.RecordFlow
import app.speech.createSpeechMarks
import kotlinx.coroutines.withContext
import app.storage.ResourceStrings
import app.storage.SeedRecords
import app.storage.SettingsStore
import app.text.TextHelpers
import kotlin.math.roundToInt

/**
 * The repository reads and downloads pages and record documents, the settings store supplies the
 * speech speed, and the network monitor and buffer holder are only observed in init.
 */
class ListenViewModel(
    application: Application,
    val libraryRepository: LibraryRepository,
    val workManager: WorkManager,
    val stringProvider: ResourceStrings,
    private val networkMonitor: NetworkMonitor,
    private val speechifyPreferences: SettingsStore,
    private val uiMessenger: BufferStateHolder,
    private val appearanceManager: ReaderSettings,
) : AndroidViewModel(application) {

    // ---------------------------------------------------------------------------
    // State
    // ---------------------------------------------------------------------------
    var items: List<ProcessedPage>? = null

    /**
     * The page load in flight. A new id cancels it so a slower earlier load cannot publish its
     * pages over a newer record's.
     */
    private var recordJob: Job? = null

    private val _recordList = MutableLiveData<Resource<List<ProcessedPage>>>()
    /** The open record's pages (the editor shows them). */
    val recordList: LiveData<Resource<List<ProcessedPage>>> get() = _recordList

    /** The editor's save status (SavePagesCoroutine posts it). */
    val titleResult = MutableLiveData<Resource<String>>()

    private val _currentPageIndex = MutableLiveData<Int>()

    /**
     * Last requested id. loadRecord compares against it to skip repeat loads, and the title
     * collector in init switches its source on every new value.
     */
    private val recordId = MutableStateFlow<String?>(null)
    /**
     * Writing here directly changes the title lookup but loads no pages; only loadRecord does
     * both.
     */
    val recordIdFlow: MutableStateFlow<String?> get() = recordId

    val recordTitle = MutableLiveData<String>()

    /**
     * Pairs the requested record with whether the player should start on it.
     */
    private val _pendingRecordRequest = MutableLiveData<Pair<Record, Boolean>>()
    val pendingRecordRequest: LiveData<Pair<Record, Boolean>> = _pendingRecordRequest

    val isOnline = MutableLiveData<Boolean>()

    /** Whether the record last requested resumes from a saved position (the sheet's "Resumed" notice, once). */
    val resumedRecord = SingleLiveEvent<Boolean>()

    private val _errorMessage = SingleLiveEvent<String?>()
    val errorMessages: LiveData<String?> = _errorMessage

    /**
     * Stays null until the first successful updatePlaylist; every timing value derived below
     * treats null as zero.
     */
    private val speechMarks = MutableStateFlow<SpeechMarks?>(null)
    /** Home's observer (HomeActivityObserver kind 1) hands it the player's position. */
    @JvmField val playerPosition = MutableStateFlow(PlayerPosition(0))
    val playerPositionFlow: StateFlow<PlayerPosition> = playerPosition.asStateFlow()
    private val _playlist = MutableStateFlow<List<ProcessedPage>>(emptyList())
    val playlistFlow: StateFlow<List<ProcessedPage>> = _playlist.asStateFlow()
    /**
     * Set by updatePlaylist to the complete section of the latest marks.
     */
    private val bufferSection = MutableStateFlow<BufferSection?>(null)

    private val _highlightRange = MutableLiveData<Pair<Int, Int>>()
    val highlightRange: LiveData<Pair<Int, Int>> = _highlightRange

    /**
     * End time of the marks in milliseconds (the texts below divide by 1000), or 0 with no marks.
     */
    private val _duration: Flow<Long> = speechMarksState().map { it?.endTime ?: 0L }

    private val _currentTime: Flow<Long> = speechMarksState().combine(playerPositionFlow) { words, position ->
        if (words == null) return@combine 0L
        words.getTimeAtPosition(position)
    }

    /**
     * Percentage of time reached: 30000 of 120000 ms gives 25. With no marks, 0f / 0 is NaN, and
     * toInt turns NaN into 0.
     */
    val progress: LiveData<Int> = speechMarksState().combine(playerPositionFlow) { marks, position ->
        val currentTime = (marks?.getTimeAtPosition(position) ?: 0L).toFloat()
        val totalDuration = marks?.endTime ?: 0L
        (currentTime / totalDuration * 100).toInt()
    }.asLiveData()

    // minutes left, rounded
    val currentTrackSubtitleText: LiveData<String> = _duration.combine(_currentTime) { totalDuration, currentTime ->
        val minutes = ((totalDuration - currentTime) / 1000.0f / 60.0f).roundToInt()
        val context: Context = application
        // Branch order matters: exactly 1 uses the plural, above 60 splits into hours and minutes
        // (135 gives 2 and 15), 60 itself stays in minutes, and 0 or a negative value reads as
        // under a minute.
        when {
            minutes == 1 -> context.resources.getQuantityString(
                R.plurals.bottomsheet_listen_label_min_remaining, minutes, minutes
            )
            minutes > 60 -> context.getString(
                R.string.bottomsheet_listen_label_hours_time_remaining, minutes / 60, minutes % 60
            )
            minutes > 1 -> context.resources.getQuantityString(
                R.plurals.bottomsheet_listen_label_min_remaining, minutes, minutes
            )
            else -> context.getString(R.string.bottomsheet_listen_label_less_than_a_min_remaining)
        }
    }.asLiveData()

    /**
     * Milliseconds are cut to whole seconds before formatting, so 75500 ms becomes 75 s and shows
     * as 01:15.
     */
    val elapsedTimeText = _currentTime.map { DateUtils.formatElapsedTime((it / 1000.0f).toLong()) }.asLiveData()

    val durationText =
        _duration.map { DateUtils.formatElapsedTime((it / 1000.0f).toLong()) }
            .asLiveData()

    /**
     * Keeps the resource's loading or failure state and maps only its data to a page count, 0 when
     * the list is null.
     */
    val itemCount: LiveData<Resource<Int>> = _recordList.map { resource ->
        resource.map { list -> list?.size ?: 0 }
    }

    // total duration and word count, or a buffering message while loading
    val trackDetailsText: LiveData<String> = 
        combineLiveData(_recordList, _duration.asLiveData()) { resource: Resource<List<ProcessedPage>>?, totalDuration: Long? ->
            totalDuration to resource?.map(TotalWordCount)
        }
    .map { (totalDuration, wordCount) ->
        if (wordCount != null && !wordCount.isLoading) {
            // Same rounding and branch order as the remaining-time text but on the total: 3660000
            // ms is 61 minutes, shown through the hours string as 1 and 1.
            val minutes = ((totalDuration ?: 0L) / 1000.0f / 60.0f).roundToInt()
            val context: Context = application
            val durationString = when {
                minutes == 1 -> context.resources.getQuantityString(
                    R.plurals.bottomsheet_listen_label_min, minutes, minutes
                )
                minutes > 60 -> context.getString(
                    R.string.bottomsheet_listen_label_hours_time, minutes / 60, minutes % 60
                )
                minutes > 1 -> context.resources.getQuantityString(
                    R.plurals.bottomsheet_listen_label_min, minutes, minutes
                )
                else -> context.getString(R.string.bottomsheet_listen_label_less_than_a_min)
            }
            getApplication<MainApplication>().getString(
                R.string.track_details_duration_word_count,
                durationString,
                wordCount.data ?: 0
            )
        } else {
            // Shown while the word count is null or still loading, which includes the time before
            // the record list has any value.
            getApplication<MainApplication>().getString(R.string.msg_buffering)
        }
    }

    /**
     * Set by setDarkMode; theme pairs it with the selected reading theme so observers get both at
     * once.
     */
    private val isDarkTheme = MutableStateFlow(false)
    val theme: LiveData<Pair<ReaderSettings.ReadingTheme, Boolean>> =
        appearanceManager.themeFlow.combine(isDarkTheme) { selectedTheme, isDark ->
            (selectedTheme to isDark)
        }.asLiveData()

    val pageSettings: LiveData<ReaderSettings.FontSize> =
        appearanceManager.fontSizeFlow.asLiveData()

    val fontSettings: LiveData<ReaderSettings.Font> =
        appearanceManager.selectedFontFlow.asLiveData()

    private val _optionRequest = SingleLiveEvent<OnOptionRequested>()
    val optionRequest: MutableLiveData<OnOptionRequested> = _optionRequest

    /** The record the listen sheet's Edit asks to open in the editor: Home opens it (recordItemsWithRecord, HomeActivityObserver kind 6). */
    val selectedRecord: SingleLiveEvent<Record?> get() = _recordItemsWithRecord

    private val _offlineMode = SingleLiveEvent<Boolean?>()
    val offlineMode: LiveData<Boolean?> = _offlineMode

    /**
     * Backs both recordItemsWithRecord and selectedRecord, so a record set through selectedRecord
     * reaches observers of either.
     */
    private val _recordItemsWithRecord = SingleLiveEvent<Record?>()
    val recordItemsWithRecord: LiveData<Record?> = _recordItemsWithRecord

    /**
     * Each derived flow above calls this and gets a read-only view of the same marks.
     */
    fun speechMarksState(): StateFlow<SpeechMarks?> = speechMarks.asStateFlow()

    fun getSystemDarkThemeEnabled(): Boolean {
        val isSystemDarkMode =
            getApplication<Application>().resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
        // Only the night bits of uiMode are compared, so an undefined night mode counts as light.
        return isSystemDarkMode == Configuration.UI_MODE_NIGHT_YES
    }

    // ---------------------------------------------------------------------------
    // Button intentions
    // ---------------------------------------------------------------------------

    fun setDarkMode(enabled: Boolean) {
        isDarkTheme.value = enabled
    }

    fun loadRecord(recordId: String) {
        // An empty id is ignored, leaving the current record and title as they are.
        if (recordId.isEmpty()) return

        if (this.recordId.value == recordId) {
            // just repeat last values
            _recordList.value?.let { _recordList.value = it }
            return
        }

        // Loading is posted before the id changes, so the track details show buffering for the
        // whole fetch.
        _recordList.value = Resource.Loading()
        this.recordId.value = recordId
        recordJob?.cancel()
        recordJob = viewModelScope.launch(AppCoroutines.mainContext()) {
            // Pages are read on the IO context, and the results are published back on the main
            // context.
            val result = withContext(AppCoroutines.ioContext()) { loadRecordItems(this@ListenViewModel, recordId) }
            onItemsLoaded(this@ListenViewModel, result)
            // Only a success rebuilds the playlist; index is null, so the position comes from the
            // new marks.
            if (result.isSuccess) updatePlaylist(this@ListenViewModel, result.data ?: emptyList(), null)
        }
    }

    fun requestRecord(record: Record, triggerPlayer: Boolean) {
        _pendingRecordRequest.value = record to triggerPlayer
        // the player starts it at its last-read character when it has one (PlayerServiceModel.load)
        resumedRecord.setValue((record.charIndex ?: 0) > 0)
        // Called after the request is posted, so a repeat of the open record reposts its pages
        // instead of reloading.
        loadRecord(record.id)
    }

    /**
     * These helpers take the view model as an argument and can reach its private state because
     * they live in its companion.
     */
    companion object {
        suspend fun loadRecordItems(
            vm: ListenViewModel,
            recordId: String,
        ): Resource<List<ProcessedPage>> {
            val items = vm.libraryRepository.getRecordPagesWithText(recordId)
            // A failed read is returned unchanged and triggers no download.
            if (items.isFailure) return items
            // download the pages only when none are stored yet
            if ((items.data ?: emptyList()).isNotEmpty()) return items
            // The download's own result is not checked; the second read alone decides success or
            // failure.
            vm.libraryRepository.downloadPages(recordId)
            return vm.libraryRepository.getRecordPagesWithText(recordId)
        }

        /**
         * Updates the current playlist and speech marks based on the provided list of processed pages.
         *
         * The function performs the following steps:
         * 1. Sorts the pages and extracts the parsed text from each page.
         * 2. If the combined text from all pages is not empty or whitespace, it:
         *    - Generates speech marks using the text and current speech rate.
         *    - Moves the player to [index] when it is positive.
         *    - Sets the new playlist.
         *    - Sets the player position, speech marks and buffer section from the generated speech marks.
         */
        fun updatePlaylist(
            vm: ListenViewModel,
            resource: List<ProcessedPage>,
            index: Int?,
        ) {
            val items: List<ProcessedPage> = resource.sortedWith(PageSortComparator())
            // Pages with no parsed text are dropped from the speech text but stay in the playlist.
            val listOfStrings: List<String> = items.mapNotNull { it.parsedText }
            // Blank text leaves the playlist, marks and position exactly as they were.
            if (listOfStrings.joinToString(" ").trim().isEmpty()) return
            val currentSpeed = vm.speechifyPreferences.selectedSpeed
            // Built with the speed read right now; nothing here rebuilds the marks when the speed
            // later changes.
            val marks: SpeechMarks = createSpeechMarks(listOfStrings, currentSpeed)
            if (index != null) {
                if (index > 0) vm.playerPosition.value = PlayerPosition(index)
            }
            vm._playlist.value = items
            vm.playerPosition.value = marks.startPosition
            vm.speechMarks.value = marks
            vm.bufferSection.value = marks.completeSection
        }

        /**
         * A success stores the list, empty when the data is null, in both recordList and items. A
         * failure leaves items at its previous value and defaults the message to "Failed".
         */
        fun onItemsLoaded(vm: ListenViewModel, result: Resource<List<ProcessedPage>>) {
            if (result.isSuccess) {
                val items: List<ProcessedPage> = result.data ?: emptyList()
                vm._recordList.value = Resource.Success(items)
                vm.items = items
            } else {
                vm._recordList.value = Resource.Failure(result.error ?: "Failed")
            }
        }
    }

    /**
     * Carries the record and cursor position for an option request posted through optionRequest.
     */
    data class OnOptionRequested(
        val record: Record,
        val cursorPosition: Int,
    )

    override fun onCleared() {
        super.onCleared()
        /**
         * Undoes the registration made in init using the same callback object.
         */
        networkMonitor.connectivityManager.unregisterNetworkCallback(networkMonitor.networkCallback)
    }

    private fun highlightRangeFor(marks: SpeechMarks?, position: PlayerPosition): Pair<Int, Int> {
        if (marks == null) return 0 to 0
        val idx =
            marks.chunks.indexOfFirst { position >= it.start && position <= it.end }
        if (idx == -1) return 0 to 0
        val chunk = marks.chunks[idx]
        // An empty chunk gives a zero range instead of searching for word bounds in empty text.
        if (chunk.length == 0) return 0 to 0
        // just some basic logic to find the relevant area inside the chunk

        // index inside the chunk, starting at 0
        val offset = marks.chunks.subList(0, idx).sumOf { it.value.length }
        val relativeIndex = position.charIndex - offset
        val (start, end) = TextHelpers.findWordBounds(chunk.value, relativeIndex)
        // Adds the chunk index on top of the offset. In that example, at char index 3 the relative
        // index is 1, and if findWordBounds gives 0 to 3 the result is 3 to 6.
        return start + offset+ idx to end + offset+ idx
    }

    init {
        viewModelScope.launch(AppCoroutines.mainContext()) {
            // flatMapLatest drops the previous lookup when the id changes, so a late reply for an
            // old record cannot overwrite the title.
            recordId.filterNotNull()
                .flatMapLatest { id ->
                    val recordFlow: Flow<Resource<Record?>> = if (id.isEmpty()) {
                        // An empty id emits nothing, so the title keeps its last value.
                        flowOf()
                    } else if (SeedRecords.records.map { it.id }.contains(id)) {
                        flowOf(Resource.Success(SeedRecords.records.firstOrNull { it.id == id }))
                    } else {
                        // Reads the record's document from the items collection once; this is a
                        // single get, not a listener.
                        val task = libraryRepository.firestore.collection("items").document(id).get()
                        RecordFlow(task.asFlow())
                    }
                    recordFlow
                }
                .map { resource -> resource.map { record -> record?.title ?: "" }.data }
                .filterNotNull()
                .collect { recordTitle.value = it }
        }
        viewModelScope.launch(AppCoroutines.mainContext()) {
            // The highlight is recomputed whenever either the marks or the player position
            // changes.
            speechMarksState().combine(playerPositionFlow, ::highlightRangeFor)
                .collect { _highlightRange.value = it }
        }

        // Register for network changes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // From API 24 the default-network callback is used. Older versions register a request
            // that requires internet capability.
            networkMonitor.connectivityManager.registerDefaultNetworkCallback(networkMonitor.networkCallback)
        } else {
            val request =
                NetworkRequest.Builder().addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                    .build()
            networkMonitor.connectivityManager.registerNetworkCallback(
                request,
                networkMonitor.networkCallback
            )
        }

        viewModelScope.launch(AppCoroutines.mainContext()) {
            // Mirrors the monitor's state into LiveData on the main context.
            networkMonitor.isOnline.collect { isOnline.value = it }
        }

        viewModelScope.launch(AppCoroutines.mainContext()) {
            uiMessenger.messageFlow.collect {
                // Every other buffer state is ignored here.
                if (it is BufferStateHolder.BufferState.BufferFetchFailed) {
                    _errorMessage.value =
                        getApplication<MainApplication>().getString(R.string.something_went_wrong_fetching_audio)
                    // Clearing the value means a later failure arrives as a new value rather than
                    // a repeat of the one still held.
                    uiMessenger.messageFlow.value = null
                }
            }
        }
    }
}
