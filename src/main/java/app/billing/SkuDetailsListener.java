/*
 * Receives product detail query results and records them on the billing manager. A non-empty
 * result stores its first entry as the manager's current details and sets the connection state to
 * 5.
 */
package app.billing;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.List;

public final class SkuDetailsListener implements SkuDetailsResponseListener {
    public final BillingManager owner;

    public SkuDetailsListener(BillingManager billingManager) {
        this.owner = billingManager;
    }

    @Override
    public final void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
        BillingManager this$0 = this.owner;
        // A null or empty list sets state 4 and leaves any earlier skuDetails in place.
        if (list == null || list.isEmpty()) {
            this$0.connectionState = 4;
            return;
        }
        // With several entries, only index 0 is kept and the rest are dropped.
        this$0.skuDetails = list.get(0);
        this$0.connectionState = 5;
    }
}
