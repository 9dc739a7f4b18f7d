/*
 * Reacts to navigation events from the splash view model using the launch parameters captured at
 * construction. Ordinal 1 continues startup in place. Ordinal 0 builds a HomeActivity intent with
 * extras, starts it and finishes the splash activity. Null events and any other ordinal do
 * nothing.
 */
package app.splash;

import android.content.Intent;

import androidx.lifecycle.Observer;

import com.belmerix.speechify2.models.SubscriptionVariant;
import com.belmerix.speechify2.screens.home.HomeActivity;
import com.belmerix.speechify2.screens.splash.SplashScreenActivity;
import com.belmerix.speechify2.screens.splash.SplashScreenViewModel;

public final class SplashNavigationObserver implements Observer {
    public final SplashScreenActivity activity;
    public final String recordId;
    public final Boolean showAddDocument;
    public final Integer upsellDialog;
    public final boolean upsellRequested;

    public SplashNavigationObserver(SplashScreenActivity splashScreenActivity, String recordId,
            Boolean showAddDocument, Integer upsellDialog, boolean upsellRequested) {
        this.activity = splashScreenActivity;
        this.recordId = recordId;
        this.showAddDocument = showAddDocument;
        this.upsellDialog = upsellDialog;
        this.upsellRequested = upsellRequested;
    }

    @Override
    public final void onChanged(Object obj) {
        SplashScreenActivity splashScreenActivity = this.activity;
        String recordId = this.recordId;
        Boolean showAddDocument = this.showAddDocument;
        Integer upsellDialog = this.upsellDialog;
        boolean upsellRequested = this.upsellRequested;
        SplashScreenViewModel.NavigationEvent event = (SplashScreenViewModel.NavigationEvent) obj;
        if (event != null) {
            // The branch is chosen by enum position, so reordering the NavigationEvent constants
            // changes which action runs.
            int ordinal = event.ordinal();
            if (ordinal != 0) {
                if (ordinal == 1) {
                    splashScreenActivity.continueStartup();
                }
            } else {
                Intent intent = new Intent(splashScreenActivity, HomeActivity.class);
                // Each extra is written only when its value was supplied, so an absent value
                // leaves the extra missing rather than setting a default.
                if (recordId != null) {
                    intent.putExtra("recordId", recordId);
                }
                if (showAddDocument != null) {
                    intent.putExtra("EXTRA_SHOW_ADD_DOCUMENT_POP_UP", showAddDocument.booleanValue());
                }
                // Only an upsellDialog value of exactly 1 requests the dialog; null or any other
                // number adds nothing.
                if (upsellDialog != null && upsellDialog.intValue() == 1) {
                    intent.putExtra("EXTRA_SHOW_UP_SELL_DIALOG", true);
                }
                // An explicit upsell request also sets the dialog flag and adds the annual product
                // id. If both upsell conditions hold, the same boolean extra is simply written
                // twice.
                if (upsellRequested) {
                    intent.putExtra("EXTRA_SHOW_UP_SELL_DIALOG", true);
                    intent.putExtra("EXTRA_SKU_ID", SubscriptionVariant.ANNUAL_108.getProductId());
                }
                // setFlags replaces any flags already on the intent with this exact value.
                intent.setFlags(268468224);
                splashScreenActivity.startActivity(intent);
                // The splash activity finishes right after starting home, so it is not left behind
                // it.
                splashScreenActivity.finish();
            }
        }
    }
}
