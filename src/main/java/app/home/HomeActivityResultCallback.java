/*
 * Handles results returned to HomeActivity by launched activities, and the action code given at
 * construction decides how each result is read. Code 0 reads a long "recordId" extra and asks the
 * home view model to schedule that item. Code 1 hands the returned content Uri and the activity's
 * ContentResolver to the home view model's file import. Any other code treats the result as an
 * edited document: it shows a snackbar, updates the listen model's title and page text, and
 * refreshes the player's media. Every branch does nothing unless the result code is RESULT_OK.
 */
package app.home;

import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.lifecycle.ViewModelKt;

import com.belmerix.speechify2.R;
import com.belmerix.speechify2.player.PlayerViewModel;
import com.belmerix.speechify2.screens.home.HomeActivity;
import com.belmerix.speechify2.screens.home.HomeViewModel;
import com.belmerix.speechify2.screens.home.ListenViewModel;
import com.google.android.material.snackbar.Snackbar;

import java.util.Objects;

import app.billing.AppCoroutines;
import com.belmerix.speechify2.databinding.ActivityHomeBinding;
import app.encoding.TransportUtils;
import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

public final class HomeActivityResultCallback implements ActivityResultCallback<ActivityResult> {
    /**
     * Selects the branch in onActivityResult. Any value other than 0 and 1 takes the
     * document-update branch.
     */
    public final int action;
    public final HomeActivity activity;

    public HomeActivityResultCallback(HomeActivity homeActivity, int action) {
        this.action = action;
        this.activity = homeActivity;
    }

    @Override
    public final void onActivityResult(ActivityResult obj) {
        switch (this.action) {
            case 0:
                final HomeActivity homeActivity = this.activity;
                ActivityResult result = obj;
                HomeActivity.Companion companion = HomeActivity.Companion;
                Intrinsics.checkNotNullParameter(homeActivity, "this$0");
                // -1 is RESULT_OK
                if (result.getResultCode() == -1) {
                    Intent intent = result.getData();
                    Long recordId = null;
                    if (intent != null) {
                        Bundle extras = intent.getExtras();
                        // only a result that carries the id (a missing one is not read as 0)
                        if (extras != null && extras.containsKey("recordId"))
                            recordId = extras.getLong("recordId");
                    }
                    if (recordId != null) {
                        final long longValue = recordId.longValue();
                        // The id is passed on together with a flag of true. A cancelled result or
                        // one without the extra never reaches this call.
                        homeActivity.getHomeViewModel().scheduleItem(longValue, true);
                        return;
                    }
                    return;
                }
                return;
            case 1:
                final HomeActivity homeActivity2 = this.activity;
                ActivityResult result2 = obj;
                HomeActivity.Companion companion2 = HomeActivity.Companion;
                Intrinsics.checkNotNullParameter(homeActivity2, "this$0");
                if (result2.getResultCode() == -1) {
                    Intent intent2 = result2.getData();
                    if (intent2 != null) {
                        // The picked document arrives as the intent's data Uri. A result without
                        // an intent, or an intent without a Uri, is dropped without any message.
                        Uri data = intent2.getData();
                        if (data != null) {
                            HomeViewModel homeViewModel = homeActivity2.getHomeViewModel();
                            ContentResolver contentResolver = homeActivity2.getContentResolver();
                            Intrinsics.checkNotNullExpressionValue(contentResolver, "contentResolver");
                            // The resolver travels with the Uri because reading a content Uri goes
                            // through a ContentResolver.
                            homeViewModel.queueFileImport(data, contentResolver);
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
            default:
                final HomeActivity homeActivity3 = this.activity;
                ActivityResult result3 = obj;
                HomeActivity.Companion companion3 = HomeActivity.Companion;
                Intrinsics.checkNotNullParameter(homeActivity3, "this$0");
                if (result3.getResultCode() == -1) {
                    ActivityHomeBinding binding = homeActivity3.binding;
                    // binding is a late-initialized property. Reaching this line while it is unset
                    // throws an UninitializedPropertyAccessException naming "binding", and the
                    // throw below is never reached.
                    if (binding == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                        throw null;
                    }
                    // Duration 0 is Snackbar.LENGTH_LONG. The snackbar appears for any OK result,
                    // even one that carries no data.
                    Snackbar.make((CoordinatorLayout) binding.root, R.string.document_updated, 0).show();
                    final Intent intent3 = result3.getData();
                    // Here the id is a String extra under "record_id", unlike the long "recordId"
                    // of branch 0. A missing intent or a missing extra yields null.
                    String recordId = intent3 == null ? null : intent3.getStringExtra("record_id");
                    final Intent intent4 = result3.getData();
                    final String recordTitle = intent4 == null ? null : intent4.getStringExtra("record_title");
                    ListenViewModel listenViewModel = homeActivity3.getListenViewModel();
                    Objects.requireNonNull(listenViewModel);
                    // The title is posted only for the record the listen model currently holds.
                    // For example, record_id "a" with current id "a" updates the title, while
                    // current id "b" leaves it unchanged. postValue delivers the title on the main
                    // thread.
                    if (recordId != null) {
                        String value = listenViewModel.getRecordIdFlow().getValue();
                        if (Intrinsics.areEqual(recordId, value) && recordTitle != null) {
                            listenViewModel.getRecordTitle().postValue(recordTitle);
                        }
                    }
                    final ListenViewModel listenViewModel2 = homeActivity3.getListenViewModel();
                    // The page text reload is keyed on the listen model's current id, not on the
                    // returned one. It therefore runs whenever a record is open, even if a
                    // different record was edited or no id came back.
                    final String value2 = listenViewModel2.getRecordIdFlow().getValue();
                    if (value2 != null)
                        // on the main thread: PageTextUpdater sets the listen model's LiveData (its loads suspend off it)
                        BuildersKt.launch(ViewModelKt.getViewModelScope(listenViewModel2), AppCoroutines.INSTANCE.mainContext(), CoroutineStart.DEFAULT, (scope, continuation) -> new PageTextUpdater(listenViewModel2, value2).run(continuation));
                    if (recordId != null) {
                        PlayerViewModel playerViewModel = homeActivity3.getPlayerViewModel();
                        Objects.requireNonNull(playerViewModel);
                        // refresh the media of a playing record without starting playback again
                        if (Intrinsics.areEqual(playerViewModel.isPlaying().getValue(), Boolean.TRUE)) {
                            {
                                Pair[] pairs = new Pair[2];
                                pairs[0] = new Pair<>("EXTRA_SHOULD_PLAY", Boolean.FALSE);
                                pairs[1] = new Pair<>("EXTRA_UPDATE_MEDIA", Boolean.TRUE);
                                Bundle bundle2 = TransportUtils.toBundle(pairs);
                                // The returned record id serves as the media id. When the player
                                // is not playing, the media session is not contacted at all.
                                playerViewModel.mediaSessionConnection.getTransportControls().playFromMediaId(recordId, bundle2);
                            }
                            return;
                        }
                    }
                }
        }
    }
}
