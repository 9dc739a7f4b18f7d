/*
 * Serves three kinds of home-screen view click, chosen by the action code. Code 0 shows the listen
 * bottom sheet, code 1 shows the add-file dialog, and any other value sends a Clicked event to the
 * player view model. Each branch only forwards the click to HomeActivity.
 */
package app.home;

import android.view.View;

import com.belmerix.speechify2.screens.home.HomeActivity;

import app.notifications.observe.PlayerEvent;
import kotlin.jvm.internal.Intrinsics;

public final class HomeViewClickListener implements View.OnClickListener {
    /**
     * Selects the branch in onClick. Values other than 0 and 1 all dispatch the player event.
     */
    public final int action;
    public final HomeActivity activity;

    public HomeViewClickListener(HomeActivity homeActivity, int action) {
        this.action = action;
        this.activity = homeActivity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                HomeActivity homeActivity = this.activity;
                HomeActivity.Companion companion = HomeActivity.Companion;
                Intrinsics.checkNotNullParameter(homeActivity, "this$0");
                homeActivity.showListenBottomSheet();
                return;
            case 1:
                HomeActivity homeActivity2 = this.activity;
                HomeActivity.Companion companion2 = HomeActivity.Companion;
                Intrinsics.checkNotNullParameter(homeActivity2, "this$0");
                homeActivity2.showAddFileDialog();
                return;
            default:
                HomeActivity homeActivity3 = this.activity;
                HomeActivity.Companion companion3 = HomeActivity.Companion;
                Intrinsics.checkNotNullParameter(homeActivity3, "this$0");
                // PlayerEvent.Clicked is a singleton, so every click dispatches the same event
                // object.
                homeActivity3.getPlayerViewModel().dispatchAction(PlayerEvent.Clicked.INSTANCE);
        }
    }
}
