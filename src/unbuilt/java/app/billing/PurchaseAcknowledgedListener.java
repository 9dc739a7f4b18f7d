package app.billing;

import collections.AnalyticsEvent;

import logging.TrackArgsChecker;
import logging.TrackLogger;
import logging.TrackMessageBuilder;

import runtime.Intrinsics;

import text.AcknowledgePurchaseResponseListener;
import text.TransitionFactory;

public final class PurchaseAcknowledgedListener implements AcknowledgePurchaseResponseListener {
    /**
     * One stateless instance serves every acknowledgePurchase call.
     */
    public static final PurchaseAcknowledgedListener instance = new PurchaseAcknowledgedListener();

    @Override
    public final void onAcknowledgePurchaseResponse(TransitionFactory it) {
        // The response is not inspected, so the event is logged for every outcome. The tracked
        // name is the event name with an "android_" prefix.
        Intrinsics.checkNotNullParameter(it, "it");
        AnalyticsEvent properties = AnalyticsEvent.DEFAULT;
        // Tracks and logs the "purchase_acknowledged" event.
        TrackLogger.log(TrackMessageBuilder.build(properties,
                TrackArgsChecker.check("purchase_acknowledged", "eventName", properties, "properties"),
                Intrinsics.stringPlus("android_", "purchase_acknowledged"), "track: eventName: ", "purchase_acknowledged"),
                ", properties : ", properties, ' ', "AnalyticsManagerLogging");
    }
}
