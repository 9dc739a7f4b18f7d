/*
 * Dismisses the clicked dialog for either of two shared instances, HOME with action 0 and
 * LINK_PREVIEW with action 1. Both branches end in the same dismiss, whichever button was pressed.
 */
package app.home;

import android.content.DialogInterface;

import com.belmerix.speechify2.screens.home.HomeActivity;
import com.belmerix.speechify2.screens.zenveZo.LinkPreviewFragment;

public final class DismissDialogListener implements DialogInterface.OnClickListener{
    public static final DismissDialogListener HOME;
    public static final DismissDialogListener LINK_PREVIEW;
    /**
     * The shared instances use only 0 and 1. Any non-zero value takes the default branch.
     */
    public final int action;

    static {
        HOME = new DismissDialogListener(0);
        LINK_PREVIEW = new DismissDialogListener(1);
    }

    public DismissDialogListener(int action) {
        this.action = action;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (this.action) {
            case 0:
                HomeActivity companion = HomeActivity.Companion;
                dialogInterface.dismiss();
                return;
            default:
                int flags = LinkPreviewFragment.DEFAULT_FLAGS;
                dialogInterface.dismiss();
        }
    }
}
