/*
 * Handles purchase updates from the billing client for the BillingManager it was built with. A
 * null purchase list shows a short failure toast and stops. Otherwise the list is posted to the
 * manager, purchases are synced with RevenueCat, and each purchase is handled in order. A purchase
 * newly seen as PURCHASED sends analytics to several services. Then the stored purchase state is
 * overwritten, and a purchase not yet acknowledged is acknowledged through the manager's billing
 * client, with PurchaseAcknowledgedListener as the callback.
 */
package app.billing;

import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import app.analytics.AnalyticsManager;
import app.analytics.DripManager;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.appsflyer.AppsFlyerLib;
import com.belmerix.speechify2.R;
import com.belmerix.speechify2.models.SubscriptionVariant;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.revenuecat.purchases.Purchases;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class PurchasesUpdatedListener implements com.android.billingclient.api.PurchasesUpdatedListener {
    public final Context context;
    public final BillingManager owner;

    public PurchasesUpdatedListener(Context context, BillingManager billingManager) {
        this.context = context;
        this.owner = billingManager;
    }

    @Override
    public final void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
        Context context = this.context;
        BillingManager this$0 = this.owner;
        // Only a null list counts as failure here; an empty list passes through and the loop does
        // nothing.
        if (list == null) {
            Toast.makeText(context, this$0.stringProvider.getString(R.string.fragment_upsell_bottomsheet_unsuccessful_error), Toast.LENGTH_SHORT).show();
            return;
        }
        // Observers receive the whole list before any per-purchase work, whatever each purchase's
        // state.
        this$0.purchasesLive.postValue(list);
        // The sync runs once per callback, before the loop.
        Purchases.getSharedInstance().syncPurchases();

        Iterator<Purchase> it = list.iterator();
        while (it.hasNext()) {
            Purchase next = it.next();
            // The stored state is read before setPurchaseState overwrites it below. A repeat
            // callback with the state already stored as PURCHASED therefore skips the analytics.
            if (this$0.speechifyPreferences.getCurrentPurchaseState() != Purchase.PurchaseState.PURCHASED
                    && next.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                AnalyticsManager analyticsManager = AnalyticsManager.instance;
                // Sent for every newly purchased item, before the branch picks the trial or the
                // discount event.
                AnalyticsManager.track("purchase_android");
                // A purchase of the ANNUAL_108 product is tracked as a discount purchase. Every
                // other qualifying purchase is tracked as a trial start.
                if (!next.getSkus().contains(SubscriptionVariant.ANNUAL_108.getProductId())) {
                    // The trial events are sent for this purchase only, not once per purchase in the list.
                    Purchase purchase = next;
                    // The purchase must list at least one product, or get(0) throws
                    // IndexOutOfBoundsException.
                    String firstSku = purchase.getSkus().get(0);
                    // The price comes from the first product. The currency is always "USD".
                    double price = AnalyticsManager.getPrice(firstSku);
                    Map<String, Object> trialProps = new HashMap<>();
                    // Products are joined with ", " here, so [a, b] becomes "a, b", while the drip
                    // event below gives "a,b".
                    trialProps.put("skus", String.join(", ", purchase.getSkus()));
                    trialProps.put("price", price);
                    AnalyticsManager.track("trial_started", trialProps, true);
                    // Firebase gets a generate_lead event carrying the same price in USD.
                    FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(context);
                    Bundle bundle = new Bundle();
                    bundle.putString("currency", "USD");
                    bundle.putDouble("value", price);
                    analytics.logEvent("generate_lead", bundle);
                    // The AppsFlyer trial event carries the price, the first product as content
                    // id, and the order id.
                    Map<String, Object> afProps = new HashMap<>();
                    afProps.put("af_price", price);
                    afProps.put("af_content_id", firstSku);
                    afProps.put("af_order_id", purchase.getOrderId());
                    AppsFlyerLib.getInstance().logEvent(context.getApplicationContext(), "af_start_trial", afProps);
                    // The purchase signature and raw JSON, the price as text (9.99 becomes "9.99")
                    // and USD are passed to AppsFlyer's purchase validation with no extra
                    // parameters.
                    String signature = purchase.getSignature();
                    String originalJson = purchase.getOriginalJson();
                    String valueOf = String.valueOf(price);
                    Map<String, String> emptyMap = Collections.emptyMap();
                    AppsFlyerLib.getInstance().validateAndLogInAppPurchase(context.getApplicationContext(), "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAqJODQcGFbx9cpZo9ZWh/ffBkovZiYBJmKehYbw484aAkD8y+5TtZP/Fc2zfuq3l5EPRMVrwdmLGIr8Pz7zVEqsOvG+smj9a4Vd0a9bz0MVN5S5vzTV6Sg22MhZOwX3uoHAs2BA1IFiSZpRLGTloii4qFCdNEOXWn0NnYJohgtPL4Y9yhZcSp/MHbCwpzg5zTR0ODCxYQMaEv5huDIqtMkq4eGsrJhegRSTJDMa5dq8ivV6qa9CrT5zK7qnICC10/p7WrEfTk9EOFYXBA/wXvi283t2auM9IUwWoSFQUwxI2+mr/2jEJ9XhQA33zGbfrQkTpoVlBmeniimKIfJjO6ZwIDAQAB", signature, originalJson, valueOf, "USD", emptyMap);
                    // Facebook's StartTrial event sums the price looked up again for the first
                    // product, tagged with USD and the order id.
                    AppEventsLogger eventsLogger = AppEventsLogger.newLogger(context);
                    Bundle fbParams = new Bundle();
                    fbParams.putString("fb_currency", "USD");
                    fbParams.putString("fb_order_id", purchase.getOrderId());
                    fbParams.putDouble("_valueToSum", AnalyticsManager.getPrice(firstSku));
                    eventsLogger.logEvent("StartTrial", fbParams);
                    DripManager dripManager = this$0.dripManager;
                    DripManager.DripEventType dripEventType = DripManager.DripEventType.TRIAL_STARTED;
                    // The drip event is sent once per qualifying purchase, its products joined by ",".
                    String skuList = String.join(",", next.getSkus());
                    dripManager.logEvent(dripEventType, Collections.singletonMap("sku", (Object) skuList));
                } else {
                    // A discount purchase skips all trial events and the drip event.
                    AnalyticsManager.track("purchase_23_discount");
                }
            }
            // This runs for every purchase, so the value written here is the guard for the next
            // purchase in this same loop. Example: with [A, B] both PURCHASED and a stored state
            // of PENDING, A is tracked, the stored state becomes PURCHASED, and B is skipped.
            this$0.speechifyPreferences.setCurrentPurchaseState(next.getPurchaseState());
            // Only purchases not yet acknowledged are acknowledged.
            if (!next.isAcknowledged()) {
                String purchaseToken = next.getPurchaseToken();
                // A missing token throws, which ends the loop and leaves any later purchases
                // unhandled.
                if (purchaseToken != null) {
                    AcknowledgePurchaseParams acknowledgeParams = AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchaseToken).build();
                    BillingClient billingClient = this$0.billingClient;
                    // The shared listener only logs the outcome.
                    billingClient.acknowledgePurchase(acknowledgeParams, PurchaseAcknowledgedListener.instance);
                } else {
                    throw new IllegalArgumentException("Purchase token must be set");
                }
            }
        }
    }
}
