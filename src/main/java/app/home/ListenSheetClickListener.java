/*
 * Routes clicks from the listen bottom sheet's controls to one handler. The type code given at
 * construction picks the branch, so a single class serves every button. Each branch reads state
 * from the sheet, such as the current item, player position or binding. It then forwards an action
 * to the ListenViewModel, the SharedViewModel or the player view model, or dismisses the sheet.
 * The skip-forward and skip-back branches log an analytics event before dispatching their player
 * event, and any type code outside 0 to 10 falls to the default branch.
 */
package app.home;

import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.belmerix.speechify2.R;
import com.belmerix.speechify2.common.tts.models.EngineState;
import com.belmerix.speechify2.common.tts.models.PlayerPosition;
import com.belmerix.speechify2.models.LibraryItem;
import com.belmerix.speechify2.models.Record;
import com.belmerix.speechify2.screens.home.ListenBottomSheet;
import com.belmerix.speechify2.screens.home.ListenViewModel;
import com.belmerix.speechify2.screens.shared.SharedViewModel;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.snackbar.Snackbar;

import java.util.Objects;

import org.json.JSONObject;

import app.analytics.AnalyticsManager;
import com.belmerix.speechify2.databinding.BottomsheetListenBinding;
import app.notifications.observe.PlayerEvent;
import kotlin.jvm.internal.Intrinsics;

public final class ListenSheetClickListener implements View.OnClickListener {
    /**
     * Branch selector fixed at construction: 0 to 10 pick the actions below, and any other value
     * selects player item 0.
     */
    public final int type;
    public final ListenBottomSheet sheet;

    public ListenSheetClickListener(ListenBottomSheet listenBottomSheet, int type) {
        this.type = type;
        this.sheet = listenBottomSheet;
    }

    @Override
    public final void onClick(View view) {
        switch (this.type) {
            case 0:
                ListenBottomSheet listenBottomSheet = this.sheet;
                int flag = ListenBottomSheet.FLAG;
                Intrinsics.checkNotNullParameter(listenBottomSheet, "this$0");
                // Dark mode is switched off in the view model first, then the sheet is closed.
                listenBottomSheet.getListenViewModel().setDarkMode(false);
                listenBottomSheet.dismiss();
                return;
            case 1:
                ListenBottomSheet listenBottomSheet2 = this.sheet;
                int flag2 = ListenBottomSheet.FLAG;
                Intrinsics.checkNotNullParameter(listenBottomSheet2, "this$0");
                Record record = listenBottomSheet2.currentItem;
                // With no current item the click does nothing; otherwise the record is published
                // through selectedRecord with setValue, which must run on the main thread, as
                // click callbacks do.
                if (record != null) {
                    ListenViewModel listenViewModel = listenBottomSheet2.getListenViewModel();
                    Objects.requireNonNull(listenViewModel);
                    listenViewModel.getSelectedRecord().setValue(record);
                    return;
                }
                return;
            case 2:
                ListenBottomSheet listenBottomSheet3 = this.sheet;
                int flag3 = ListenBottomSheet.FLAG;
                Intrinsics.checkNotNullParameter(listenBottomSheet3, "this$0");
                listenBottomSheet3.getSharedViewModel().showVoiceSettings();
                return;
            case 3:
                ListenBottomSheet listenBottomSheet4 = this.sheet;
                int flag4 = ListenBottomSheet.FLAG;
                Intrinsics.checkNotNullParameter(listenBottomSheet4, "this$0");
                listenBottomSheet4.getSharedViewModel().showSpeedSettings();
                return;
            case 4:
                ListenBottomSheet listenBottomSheet5 = this.sheet;
                int flag5 = ListenBottomSheet.FLAG;
                Intrinsics.checkNotNullParameter(listenBottomSheet5, "this$0");
                // A new dialog is created on every click and shown through the sheet's child
                // fragment manager under the tag "appearance".
                new AppearanceDialogFragment().show(listenBottomSheet5.getChildFragmentManager(), "appearance");
                return;
            case 5:
                ListenBottomSheet listenBottomSheet6 = this.sheet;
                int flag6 = ListenBottomSheet.FLAG;
                Intrinsics.checkNotNullParameter(listenBottomSheet6, "this$0");
                LibraryItem libraryItem = listenBottomSheet6.currentItem;
                // Demo articles get a short toast and never reach the option request below.
                if (libraryItem != null && HomeHelpersKt.isDemoArticle(libraryItem)) {
                    Toast.makeText(listenBottomSheet6.getContext(), R.string.listen_bottom_sheet_msg_article_cannot_be_renamed_or_deleted, 0).show();
                    return;
                }
                Record record3 = listenBottomSheet6.currentItem;
                if (record3 != null) {
                    ListenViewModel listenViewModel2 = listenBottomSheet6.getListenViewModel();
                    PlayerPosition playerPosition = listenBottomSheet6.playerPosition;
                    // The reading position is sent as a character index; with no player position
                    // yet, 0 is used, so a null position yields OnOptionRequested(record, 0).
                    int charIndex = playerPosition == null ? 0 : playerPosition.getCharIndex();
                    Objects.requireNonNull(listenViewModel2);
                    listenViewModel2.getOptionRequest().setValue(new ListenViewModel.OnOptionRequested(record3, charIndex));
                    return;
                }
                return;
            case 6:
                ListenBottomSheet listenBottomSheet7 = this.sheet;
                int flag7 = ListenBottomSheet.FLAG;
                Intrinsics.checkNotNullParameter(listenBottomSheet7, "this$0");
                // When the engine state is FAILED, playback is not toggled; a snackbar with
                // duration -1 (Snackbar.LENGTH_SHORT) is shown on the player controls instead.
                if (listenBottomSheet7.getPlayerViewModel().getEngineState().getValue() == EngineState.FAILED) {
                    BottomsheetListenBinding binding = listenBottomSheet7.getBinding();
                    // Throws if the sheet's view binding is already gone, so this branch needs a
                    // live view.
                    Intrinsics.checkNotNull(binding);
                    Snackbar.make(binding.playerControls, R.string.no_text_message, -1).show();
                    return;
                }
                listenBottomSheet7.getPlayerViewModel().dispatch(PlayerEvent.PlayPause.INSTANCE);
                return;
            case 7:
                ListenBottomSheet listenBottomSheet8 = this.sheet;
                int flag8 = ListenBottomSheet.FLAG;
                Intrinsics.checkNotNullParameter(listenBottomSheet8, "this$0");
                java.util.Map properties = java.util.Collections.emptyMap();
                // The event name becomes "android_document_jumped_forward" and the empty map
                // becomes an empty JSON object. The event is sent and logged before the forward
                // event reaches the player.
                AnalyticsManager.getInstance().logEvent(Intrinsics.stringPlus("android_", "document_jumped_forward"), new JSONObject(properties));
                Log.d("AnalyticsManagerLogging", "track: eventName: document_jumped_forward, properties : " + properties + " ");
                listenBottomSheet8.getPlayerViewModel().dispatch(PlayerEvent.Forward.INSTANCE);
                return;
            case 8:
                ListenBottomSheet listenBottomSheet9 = this.sheet;
                int flag9 = ListenBottomSheet.FLAG;
                Intrinsics.checkNotNullParameter(listenBottomSheet9, "this$0");
                java.util.Map properties2 = java.util.Collections.emptyMap();
                // Same pattern as the forward button, with "android_document_jumped_backward" and
                // a rewind event.
                AnalyticsManager.getInstance().logEvent(Intrinsics.stringPlus("android_", "document_jumped_backward"), new JSONObject(properties2));
                Log.d("AnalyticsManagerLogging", "track: eventName: document_jumped_backward, properties : " + properties2 + " ");
                listenBottomSheet9.getPlayerViewModel().dispatch(PlayerEvent.Rewind.INSTANCE);
                return;
            case 9:
                BottomSheetDialogFragment bottomSheetDialogFragment = this.sheet;
                int flag10 = ListenBottomSheet.FLAG;
                Intrinsics.checkNotNullParameter(bottomSheetDialogFragment, "this$0");
                bottomSheetDialogFragment.dismiss();
                return;
            case 10:
                ListenBottomSheet listenBottomSheet10 = this.sheet;
                int flag11 = ListenBottomSheet.FLAG;
                Intrinsics.checkNotNullParameter(listenBottomSheet10, "this$0");
                // postValue delivers the wifi-settings action to observers later on the main
                // thread, so unlike setValue it also works from other threads.
                listenBottomSheet10.getSharedViewModel().getEvents().postValue(SharedViewModel.SettingsAction.SHOW_WIFI_SETTINGS);
                return;
            default:
                ListenBottomSheet listenBottomSheet11 = this.sheet;
                int flag12 = ListenBottomSheet.FLAG;
                Intrinsics.checkNotNullParameter(listenBottomSheet11, "this$0");
                // Every type not matched above lands here and selects player index 0.
                listenBottomSheet11.getPlayerViewModel().dispatch(new PlayerEvent.Select(0));
                return;
        }
    }
}
