/*
 * Deletes one library record when its dialog button is clicked. The click launches
 * deleteLibraryItem for that record on the IO context in the home view model's scope, and then has
 * the activity stop playback of the record. The stop runs as soon as launch returns, so it does
 * not wait for the deletion to finish. The which argument is ignored, so any button wired to this
 * listener deletes.
 */
package app.home;

import android.content.DialogInterface;

import com.belmerix.speechify2.models.Record;
import com.belmerix.speechify2.screens.home.HomeActivity;
import com.belmerix.speechify2.screens.home.HomeViewModel;

import java.util.Objects;

import app.billing.AppCoroutines;
import kotlin.jvm.internal.Intrinsics;
import androidx.lifecycle.ViewModelKt;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

public final class RecordDeleteClickListener implements DialogInterface.OnClickListener{

    public final HomeActivity activity;
    /**
     * The record bound at construction. Each click checks it for null before launching anything.
     */
    public final Record record;

    public RecordDeleteClickListener(HomeActivity homeActivity, Record record) {
        this.activity = homeActivity;
        this.record = record;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        HomeActivity homeActivity = this.activity;
        final Record record = this.record;
        Intrinsics.checkNotNullParameter(homeActivity, "this$0");
        // A null record fails here, so neither the deletion nor the playback stop takes place.
        Intrinsics.checkNotNullParameter(record, "$record");
        HomeViewModel homeViewModel = homeActivity.getHomeViewModel();
        Objects.requireNonNull(homeViewModel);
        // app.home.DeleteLibraryItemJob's deleteLibraryItem, launched in the view model's scope
        BuildersKt.launch(ViewModelKt.getViewModelScope(homeViewModel), AppCoroutines.ioContext(),
                CoroutineStart.DEFAULT, (scope, continuation) -> DeleteLibraryItemJobKt.deleteLibraryItem(homeViewModel, record, continuation));
        // stops the player when this record is the one playing
        homeActivity.stopPlaybackOf(record);
        // "record_deleted" is tracked by deleteLibraryItem, not here
    }
}
