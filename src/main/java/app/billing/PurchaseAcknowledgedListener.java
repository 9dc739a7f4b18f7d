/*
 * A shared callback for purchase acknowledgement results. Each response logs an
 * "android_purchase_acknowledged" analytics event with no properties, then writes a matching debug
 * line.
 */
package app.billing;

import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingResult;

import java.util.Collections;
import java.util.Map;

public final class PurchaseAcknowledgedListener implements AcknowledgePurchaseResponseListener {
    public static final PurchaseAcknowledgedListener instance = new PurchaseAcknowledgedListener();

    @Override
    public final void onAcknowledgePurchaseResponse(BillingResult it) {
        // The BillingResult is not read, so every response logs the same event.
        Map<String, Object> properties = Collections.emptyMap();
        // Tracks and logs the "purchase_acknowledged" event.
        app.analytics.AnalyticsManager.logEvent("android_purchase_acknowledged", properties);
        // The log line names the event without the "android_" prefix that the analytics call uses.
        Log.d("AnalyticsManagerLogging", "track: eventName: purchase_acknowledged, properties : " + properties + " ");
    }
}
