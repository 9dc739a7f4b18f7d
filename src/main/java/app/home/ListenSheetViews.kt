package app.home

import com.belmerix.speechify2.databinding.BottomsheetListenBinding

/*
 * The listen sheet's helpers (ListenSheetObserver, ListenSheetClickListener, the seek bar listener)
 * name the views of bottomsheet_listen as an older layout did; these are those names for the views
 * the sheet binds today. Records carry no author: the author line is the elapsed time under the
 * seek bar (kind 9 of the observer gets the elapsed-time text).
 */
val BottomsheetListenBinding.seekBar get() = progress
val BottomsheetListenBinding.textList get() = recyclerViewText
val BottomsheetListenBinding.contentContainer get() = recyclerViewText
val BottomsheetListenBinding.titleText get() = currentTrackTitleTextView
val BottomsheetListenBinding.subtitleText get() = currentTrackSubtitleTextView
val BottomsheetListenBinding.pagesText get() = currentTrackSubtitlePageTextView
val BottomsheetListenBinding.headerText get() = totalTime
val BottomsheetListenBinding.authorText get() = elapsedTime
val BottomsheetListenBinding.errorText get() = txtErrorMessage
val BottomsheetListenBinding.snackbarContainer get() = constraintLayoutSnackbarContainer
val BottomsheetListenBinding.rootLayout get() = layoutIntroduction
val BottomsheetListenBinding.toolbar get() = toolbarBackground
val BottomsheetListenBinding.loadingIndicator get() = progressBar
val BottomsheetListenBinding.bottomBar get() = playerControls
val BottomsheetListenBinding.voiceLabel get() = selectSpeedButton
