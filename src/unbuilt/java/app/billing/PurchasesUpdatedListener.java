package app.billing;

import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import app.analytics.AnalyticsManager;
import app.analytics.DripManager;

import collections.AnalyticsEvent;
import collections.CollectionUtils2;
import collections.MapUtils;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.appsflyer.AppsFlyerLib;
import com.belmerix.speechify2.R;
import com.belmerix.speechify2.models.SubscriptionVariant;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.revenuecat.purchases.Purchases;

import app.encoding.TransportUtils;

import fbanalytics.AnalyticsProvider;
import fbcore.FirebaseApps;
import fbevents.EventsLogger;

import java.util.Iterator;
import java.util.List;

import lang.Pair;

import lazy.LazyKt;

import runtime.Intrinsics;

import text.AcknowledgeParams;
import text.AcknowledgePurchaseResponseListener;
import text.PurchasesUpdateCallback;
import text.TransitionFactory;

public final class PurchasesUpdatedListener implements PurchasesUpdateCallback {
    public final Context context;
    public final BillingManager owner;

    public PurchasesUpdatedListener(Context context, BillingManager billingManager) {
        this.context = context;
        this.owner = billingManager;
    }

    @Override
    public final void onPurchasesUpdated(TransitionFactory transitionFactory, List list) {
        Context context = this.context;
        BillingManager this$0 = this.owner;
        Intrinsics.checkNotNullParameter(context, "$context");
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        Intrinsics.checkNotNullParameter(transitionFactory, "$noName_0");
        // A null list only shows the error toast. Nothing is published, stored or acknowledged.
        if (list == null) {
            Toast.makeText(context, this$0.stringProvider.getString(R.string.fragment_upsell_bottomsheet_unsuccessful_error), 0).show();
            return;
        }
        // The list is published before analytics and acknowledgement, so observers get it even if
        // a later step throws.
        this$0.purchasesLive.j(list);
        Purchases.Companion.getSharedInstance().syncPurchases();

        Iterator it = list.iterator();
        while (it.hasNext()) {
            Purchase next = (Purchase) it.next();
            // The stored state is read before setPurchaseState overwrites it below. A repeat
            // callback with b() already stored as 1 therefore skips the analytics.
            if (this$0.speechifyPreferences.sharedPreferences.getInt("CURRENT_PURCHASE_STATE", 0) != 1 && next.b() == 1) {
                AnalyticsManager analyticsManager = AnalyticsManager.instance;
                AnalyticsManager.track$default(analyticsManager, "purchase_android", null, false, 6);
                // A next whose e() contains the ANNUAL_108 product id is tracked as a discount
                // purchase. Every other qualifying purchase is tracked as a trial start.
                if (!next.e().contains(SubscriptionVariant.ANNUAL_108.getProductId())) {
                    Intrinsics.checkNotNullParameter(context, "context");
                    Intrinsics.checkNotNullParameter(list, "purchases");
                    // This inner loop logs trial events for every purchase in the list, not just
                    // next. With two qualifying purchases, each one's events are sent twice.
                    Iterator it2 = list.iterator();
                    while (it2.hasNext()) {
                        Purchase purchase = (Purchase) it2.next();
                        Object firstSku = CollectionUtils2.first(purchase.e());
                        Intrinsics.checkNotNullExpressionValue(firstSku, "purchase.skus.first()");
                        // The price comes from the first entry of e(). The currency is always
                        // "USD".
                        double price = analyticsManager.getPrice((String) firstSku);
                        analyticsManager.track("trial_started", MapUtils.mapOf(new Pair("skus", CollectionUtils2.joinToString(purchase.e(), ", ", null, null, 0, null, null, 62)), new Pair("price", price)), true);
                        FirebaseAnalytics analytics = AnalyticsProvider.getAnalytics(FirebaseApps.INSTANCE);
                        Bundle bundle = new Bundle();
                        bundle.putString("currency", "USD");
                        bundle.putDouble("value", price);
                        analytics.a("generate_lead", bundle);
                        AppsFlyerLib.getInstance().logEvent(context.getApplicationContext(), "af_start_trial", MapUtils.mapOf(new Pair("af_price", Double.valueOf(price)), new Pair("af_content_id", CollectionUtils2.first(purchase.e())), new Pair("af_order_id", purchase.a())));
                        String str = purchase.b;
                        String str2 = purchase.a;
                        String valueOf = String.valueOf(price);
                        AnalyticsEvent emptySet = AnalyticsEvent.DEFAULT;
                        AppsFlyerLib.getInstance().validateAndLogInAppPurchase(context.getApplicationContext(), "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAqJODQcGFbx9cpZo9ZWh/ffBkovZiYBJmKehYbw484aAkD8y+5TtZP/Fc2zfuq3l5EPRMVrwdmLGIr8Pz7zVEqsOvG+smj9a4Vd0a9bz0MVN5S5vzTV6Sg22MhZOwX3uoHAs2BA1IFiSZpRLGTloii4qFCdNEOXWn0NnYJohgtPL4Y9yhZcSp/MHbCwpzg5zTR0ODCxYQMaEv5huDIqtMkq4eGsrJhegRSTJDMa5dq8ivV6qa9CrT5zK7qnICC10/p7WrEfTk9EOFYXBA/wXvi283t2auM9IUwWoSFQUwxI2+mr/2jEJ9XhQA33zGbfrQkTpoVlBmeniimKIfJjO6ZwIDAQAB", str, str2, valueOf, "USD", emptySet);
                        Intrinsics.checkNotNullParameter(context, "context");
                        EventsLogger eventsLogger = new EventsLogger(context, null, null);
                        Pair[] pairArr = new Pair[3];
                        pairArr[0] = new Pair("fb_currency", "USD");
                        pairArr[1] = new Pair("fb_order_id", purchase.a());
                        Object firstSku2 = CollectionUtils2.first(purchase.e());
                        Intrinsics.checkNotNullExpressionValue(firstSku2, "purchase.skus.first()");
                        // The price is looked up again from the first entry of e(), the same input
                        // as price above.
                        pairArr[2] = new Pair("_valueToSum", Double.valueOf(analyticsManager.getPrice((String) firstSku2)));
                        eventsLogger.logEvent("StartTrial", TransportUtils.toBundle(pairArr));
                    }
                    DripManager dripManager = this$0.dripManager;
                    DripManager.DripEventType dripEventType = DripManager.DripEventType.TRIAL_STARTED;
                    // The drip event is sent once per qualifying next, after the inner loop, with
                    // its entries joined by ",".
                    String skuList = CollectionUtils2.joinToString(next.e(), ",", null, null, 0, null, null, 62);
                    dripManager.logEvent(dripEventType, LazyKt.mapOf(new Pair("sku", skuList)));
                } else {
                    AnalyticsManager.track$default(analyticsManager, "purchase_23_discount", null, false, 6);
                }
            }
            // The state is stored for every purchase, tracked or not. With several purchases, the
            // last one's value remains.
            this$0.speechifyPreferences.setPurchaseState(next.b());
            // A missing "acknowledged" field counts as true. Only purchases explicitly marked
            // false are acknowledged.
            if (!next.c.optBoolean("acknowledged", true)) {
                String purchaseToken = next.d();
                if (purchaseToken != null) {
                    AcknowledgeParams acknowledgeParams = new AcknowledgeParams();
                    acknowledgeParams.purchaseToken = purchaseToken;
                    BillingClient billingClient = this$0.billingClient;
                    if (billingClient != null) {
                        AcknowledgePurchaseResponseListener purchaseAcknowledgedListener = PurchaseAcknowledgedListener.instance;
                        billingClient.acknowledgePurchase(acknowledgeParams, purchaseAcknowledgedListener);
                    } else {
                        // The helper always throws, so throw null is never reached.
                        Intrinsics.throwUninitializedPropertyAccessException("billingClient");
                        throw null;
                    }
                } else {
                    // An unacknowledged purchase without a token throws. The purchases after it in
                    // the list are not processed.
                    throw new IllegalArgumentException("Purchase token must be set");
                }
            }
        }
    }
}
