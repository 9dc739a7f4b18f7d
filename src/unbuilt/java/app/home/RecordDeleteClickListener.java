package app.home;

import android.content.DialogInterface;
import android.support.v4.media.session.MediaControllerCompat;

import com.belmerix.speechify2.models.Record;
import com.belmerix.speechify2.player.PlayerViewModel;
import com.belmerix.speechify2.screens.home.HomeActivity;
import com.belmerix.speechify2.screens.home.HomeViewModel;

import java.util.Map;
import java.util.Objects;

import app.analytics.AnalyticsManager;
import app.billing.AppCoroutines;
import app.camera.AnalyticsLogger;
import app.camera.LogUtils;
import app.collections.Maps;
import app.text.StringExtensions;
import app.util.ViewFinder;
import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;

/**
 * Confirms deleting one record. It starts the delete job, stops the player if that record is
 * loaded, and then logs a "record_deleted" event.
 */
public final class RecordDeleteClickListener implements DialogInterface.OnClickListener{

    public final HomeActivity activity;
    public final Record record;

    public RecordDeleteClickListener(HomeActivity homeActivity, Record record) {
        this.activity = homeActivity;
        this.record = record;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        HomeActivity homeActivity = this.activity;
        final Record record = this.record;
        HomeActivity companion = HomeActivity.Companion;
        Intrinsics.checkNotNullParameter(homeActivity, "this$0");
        Intrinsics.checkNotNullParameter(record, "$record");
        HomeViewModel homeViewModel = homeActivity.getHomeViewModel();
        Objects.requireNonNull(homeViewModel);
        // The delete job gets the view model's scope and the IO context. The player check and the
        // analytics call below come after it in the same click.
        kotlinx.coroutines.a_2.f(ViewFinder.viewModelScope(homeViewModel), AppCoroutines.instance.ioContext(), 0, new DeleteLibraryItemJob(homeViewModel, record, null), 2, null);
        PlayerViewModel playerViewModel = homeActivity.getPlayerViewModel();
        Objects.requireNonNull(playerViewModel);
        // stop playback when the deleted record is the one currently loaded
        if(StringExtensions.equals(record.getId(), playerViewModel.nowPlayingTitle.d(), true))
            ((MediaControllerCompat.f_2) playerViewModel.mediaSessionConnection.getTransportControls()).a.stop();
        final Record.Type recordType = record.getRecordType();
        final Map properties = Maps.mapOf(new Pair<>("type", recordType));
        // The event name is built as "android_" + "record_deleted", giving
        // "android_record_deleted". The only property is the record type, under the key "type".
        LogUtils.log(AnalyticsLogger.track(properties, AnalyticsManager.getInstance(), Intrinsics.stringPlus("android_", "record_deleted"), "track: eventName: ", "record_deleted"),
                ", properties : ", properties, ' ', "AnalyticsManagerLogging");
    }
}
