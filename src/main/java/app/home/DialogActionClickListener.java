/*
 * One listener class serves several buttons of an AlertDialog, and the action code fixed at
 * construction picks which HomeActivity method runs. Each branch dismisses the dialog and then
 * calls openScanFlow, openFilePicker, openPasteText or openZenveZo, in that order for codes 0, 1,
 * 2 and any other value.
 */
package app.home;

import android.view.View;

import com.belmerix.speechify2.screens.home.HomeActivity;

import kotlin.jvm.internal.Intrinsics;

public final class DialogActionClickListener implements View.OnClickListener{
    public final androidx.appcompat.app.AlertDialog dialog;
    public final HomeActivity activity;
    /**
     * Selects the branch in onClick. Every value other than 0, 1 and 2 falls to the default
     * branch, which calls openZenveZo.
     */
    public final int action;

    public DialogActionClickListener(androidx.appcompat.app.AlertDialog dialog, HomeActivity homeActivity, int action) {
        this.action = action;
        this.dialog = dialog;
        this.activity = homeActivity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                androidx.appcompat.app.AlertDialog dialog = this.dialog;
                HomeActivity homeActivity = this.activity;
                // Fails fast when the listener was built without an activity, before the dialog is
                // touched.
                Intrinsics.checkNotNullParameter(homeActivity, "this$0");
                // The dialog is closed before the activity call in every branch, so it does not
                // stay open behind whatever the activity opens next.
                dialog.dismiss();
                homeActivity.openScanFlow();
                return;
            case 1:
                androidx.appcompat.app.AlertDialog dialog2 = this.dialog;
                HomeActivity homeActivity2 = this.activity;
                Intrinsics.checkNotNullParameter(homeActivity2, "this$0");
                dialog2.dismiss();
                homeActivity2.openFilePicker();
                return;
            case 2:
                androidx.appcompat.app.AlertDialog dialog3 = this.dialog;
                HomeActivity homeActivity3 = this.activity;
                Intrinsics.checkNotNullParameter(homeActivity3, "this$0");
                dialog3.dismiss();
                homeActivity3.openPasteText(null);
                return;
            default:
                androidx.appcompat.app.AlertDialog dialog4 = this.dialog;
                HomeActivity homeActivity4 = this.activity;
                Intrinsics.checkNotNullParameter(homeActivity4, "this$0");
                dialog4.dismiss();
                homeActivity4.openZenveZo(null);
                return;
        }
    }
}
