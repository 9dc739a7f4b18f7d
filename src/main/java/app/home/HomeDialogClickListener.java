/*
 * Handles clicks on HomeActivity dialogs, with the action code choosing the behaviour. Code 0
 * starts AuthActivity with an isSignUp flag derived from the pressed button. Any other code
 * launches deletion of pending records on the IO context in the home view model's scope and then
 * dismisses the dialog.
 */
package app.home;

import android.content.DialogInterface;
import android.content.Intent;

import com.belmerix.speechify2.screens.auth.AuthActivity;
import com.belmerix.speechify2.screens.home.HomeActivity;
import com.belmerix.speechify2.screens.home.HomeViewModel;

import java.util.Objects;

import app.billing.AppCoroutines;
import androidx.lifecycle.ViewModelKt;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlin.jvm.internal.Intrinsics;

public final class HomeDialogClickListener implements DialogInterface.OnClickListener{
    /**
     * 0 selects the AuthActivity branch, and every other value runs the pending-record deletion.
     */
    public final int action;
    public final HomeActivity activity;

    public HomeDialogClickListener(HomeActivity homeActivity, int action) {
        this.action = action;
        this.activity = homeActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (this.action) {
            case 0:
                HomeActivity homeActivity = this.activity;
                Intrinsics.checkNotNullParameter(homeActivity, "this$0");
                // the positive button opens the sign-up screen, any other one the sign-in screen
                boolean isSignUp = which == -1;
                Intent intent = new Intent(homeActivity, AuthActivity.class);
                // The flag travels as a boolean extra under "isSignUp". Unlike the other branch,
                // this branch makes no explicit dismiss call.
                intent.putExtra("isSignUp", isSignUp);
                homeActivity.startActivity(intent);
                return;
            default:
                HomeActivity homeActivity2 = this.activity;
                Intrinsics.checkNotNullParameter(homeActivity2, "this$0");
                HomeViewModel homeViewModel = homeActivity2.getHomeViewModel();
                // Fails at once if the activity returns no view model, before any coroutine is
                // launched.
                Objects.requireNonNull(homeViewModel);
                // The job gets the view model's scope and the IO context.
                // the "updating library" notification's Cancel: app.home.DeletePendingRecordsJob's
                // deletePendingRecords, launched in the view model's scope
                BuildersKt.launch(ViewModelKt.getViewModelScope(homeViewModel), AppCoroutines.ioContext(),
                        CoroutineStart.DEFAULT, (scope, continuation) -> DeletePendingRecordsJobKt.deletePendingRecords(homeViewModel, continuation));
                // The dismiss follows immediately after launch returns and does not wait for the
                // deletion coroutine to finish.
                dialogInterface.dismiss();
                return;
        }
    }
}
