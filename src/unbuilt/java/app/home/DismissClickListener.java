/*
 * Shared stateless listener that only dismisses the dialog it is attached to, whichever button was
 * pressed. INSTANCE is the single copy, so no new object is needed for each dialog.
 */
package app.home;

import android.content.DialogInterface;

import com.belmerix.speechify2.screens.home.HomeActivity;

public final class DismissClickListener implements DialogInterface.OnClickListener{

    public static final DismissClickListener INSTANCE;

    static {
        INSTANCE = new DismissClickListener();
    }

    public DismissClickListener() {
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which){
        HomeActivity companion = HomeActivity.Companion;
        dialogInterface.dismiss();
    }

}
