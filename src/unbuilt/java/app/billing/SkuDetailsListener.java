package app.billing;

import collections.CollectionUtils2;

import com.android.billingclient.api.SkuDetails;

import java.util.List;

import runtime.Intrinsics;

import text.SkuDetailsResponseListener;
import text.TransitionFactory;

public final class SkuDetailsListener implements SkuDetailsResponseListener {
    public final BillingManager owner;

    public SkuDetailsListener(BillingManager billingManager) {
        this.owner = billingManager;
    }

    @Override
    public final void onSkuDetailsResponse(TransitionFactory transitionFactory, List list) {
        BillingManager this$0 = this.owner;
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        Intrinsics.checkNotNullParameter(transitionFactory, "$noName_0");
        // A null list sets state 4 and leaves any earlier skuDetails in place.
        if (list == null) {
            this$0.connectionState = 4;
            return;
        }
        // Only the first entry is kept. State 5 is set only after skuDetails is stored.
        this$0.skuDetails = (SkuDetails) CollectionUtils2.first(list);
        this$0.connectionState = 5;
    }
}
