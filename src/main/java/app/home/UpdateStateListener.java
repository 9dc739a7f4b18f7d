/*
 * Watches the progress of an app update install reported by the Play Core install API. When the
 * status matches the one checked below, it asks the home view model to show an info snackbar that
 * offers a restart.
 */
package app.home;

import com.belmerix.speechify2.R;
import com.belmerix.speechify2.screens.home.HomeViewModel;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;

import app.billing.SnackMessage;
import kotlin.jvm.internal.Intrinsics;

public final class UpdateStateListener implements InstallStateUpdatedListener {
    /**
     * The view model whose snackbar message stream receives the update notice.
     */
    public final HomeViewModel viewModel;

    public UpdateStateListener(HomeViewModel homeViewModel) {
        this.viewModel = homeViewModel;
    }

    @Override
    public final void onStateUpdate(InstallState obj) {
        HomeViewModel homeViewModel = this.viewModel;
        InstallState installState = (InstallState) obj;
        Intrinsics.checkNotNullParameter(homeViewModel, "this$0");
        Intrinsics.checkNotNullParameter(installState, "state");
        // 11: the update has been downloaded and can be installed
        if (installState.installStatus() == 11) {
            // The snackbar action pairs the restart label with PendingAction.FINISH_UPDATE; every
            // other install status leaves the message stream untouched.
            homeViewModel.getSnackbarMessages().setValue(new SnackMessage<>(R.string.speechify_updated, SnackMessage.SnackType.INFO, new SnackMessage.Action<>(R.string.restart_app, HomeViewModel.PendingAction.FINISH_UPDATE)));
        }
    }
}
