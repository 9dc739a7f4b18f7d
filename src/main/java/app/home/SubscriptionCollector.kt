/*
 * Reacts to each subscription bundle from the page repository by updating messaging topics,
 * discount prompts, loading state and purchase analytics on the HomeViewModel. collect hands the
 * flow to SubscriptionEmitter, whose emit runs for every bundle in a fixed order: topic
 * subscription, a one-off delayed discount reminder, a one-off upsell navigation, a trial refresh
 * event, then publishing the subscription. For a paying subscription it then logs one purchase to
 * several analytics services and sets currentPurchaseState to 1. A later bundle returns early once
 * the CURRENT_PURCHASE_STATE preference reads 1.
 */
package app.home

import android.app.Application
import android.os.Bundle
import android.util.Log
import app.analytics.AnalyticsManager
import app.analytics.DripManager
import com.belmerix.speechify2.models.Subscription
import com.belmerix.speechify2.models.SubscriptionInfoBundle
import com.belmerix.speechify2.screens.home.HomeViewModel
import com.belmerix.speechify2.workers.DiscountOfferReminderWorker
import com.google.firebase.analytics.FirebaseAnalytics
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import app.billing.Resource
import kotlinx.coroutines.flow.FlowCollector
import java.math.BigDecimal
import java.util.Calendar
import java.util.Currency
import java.util.concurrent.TimeUnit
import org.json.JSONException
import org.json.JSONObject
import com.facebook.internal.instrument.crashshield.CrashShieldHandler as CrashShield

class SubscriptionCollector(private val viewModel: HomeViewModel) {
    /**
     * Suspends until the repository flow completes, and each bundle goes to emit in order.
     */
    suspend fun collect() {
        viewModel.pageRepository.subscriptionBundles().collect(
            SubscriptionEmitter(viewModel),
        )
    }

    class SubscriptionEmitter(private val viewModel: HomeViewModel) :
        FlowCollector<SubscriptionInfoBundle> {
        override suspend fun emit(value: SubscriptionInfoBundle) {
            val subscriptionInfoBundle = value
            // Any status other than PAYING, including a null subscription, subscribes to the
            // topic; with no firebaseMessaging, neither call happens.
            if (subscriptionInfoBundle.subscription?.status != Subscription.Status.PAYING)
                viewModel.firebaseMessaging?.subscribeToTopic(
                    "remind_to_subscribe"
                )
            else viewModel.firebaseMessaging?.unsubscribeFromTopic(
                "remind_to_subscribe"
            )

            // Cutoff is one year before now: for a bundle handled on 10 March, only trials last
            // applied after 10 March of the previous year qualify.
            val calendar = Calendar.getInstance()
            calendar.add(Calendar.YEAR, -1)
            if (subscriptionInfoBundle.subscription?.status == Subscription.Status.CANCELLED) {
                // All must hold: cancelled trial, a latest application within the last year, and
                // no reminder shown yet.
                if (subscriptionInfoBundle.subscriptionInfo != null && subscriptionInfoBundle.subscriptionInfo.cancelledTrial && subscriptionInfoBundle.subscriptionInfo.latestApplicationAt.after(
                        calendar.time
                    )
                                && !viewModel.preferences.preferences.getBoolean(
                        "IS_DISCOUNTED_OFFER_NOTIFICATION_SHOWN",
                        false
                    )
                ) {
                    // When the remote flag is false or unavailable, nothing is enqueued and the
                    // shown flag stays unset, so a later bundle can try again.
                    if (viewModel.remoteConfig?.getBoolean("android_post_trial_23_discount") == true) {
                        val application: Application = viewModel.getApplication()
                        // The reminder worker runs about 30 minutes after being enqueued.
                        WorkManager.getInstance(application)
                            .enqueue(
                                OneTimeWorkRequest.Builder(DiscountOfferReminderWorker::class.java)
                                    .setInitialDelay(
                                        30L,
                                        TimeUnit.MINUTES
                                    ).build()
                            )
                        viewModel.preferences.isDiscountedOfferNotificationShown = true
                    }
                }
            }

            // Same cancelled-trial test, but without the reminder flag, so the upsell path does
            // not depend on whether the reminder was scheduled.
            if (subscriptionInfoBundle.subscription?.status == Subscription.Status.CANCELLED) {
                if (subscriptionInfoBundle.subscriptionInfo != null && subscriptionInfoBundle.subscriptionInfo.cancelledTrial && subscriptionInfoBundle.subscriptionInfo.latestApplicationAt.after(
                        calendar.time
                    )
                ) {
                    if (!viewModel.preferences.preferences.getBoolean(
                            "IS_DISCOUNTED_UPSELL_DIALOG_SHOWN",
                            false
                        )
                    ) {
                        // The same remote flag gates both the reminder and the upsell.
                        val shouldDelay =
                            viewModel.remoteConfig?.getBoolean("android_post_trial_23_discount") == true
                        if (shouldDelay) {
                            // The upsell dialog flag is set together with the pending navigation,
                            // so the navigation is requested at most once.
                            // posted: this collector runs on the IO context
                            viewModel.pendingNavigation.postValue(true)
                            viewModel.preferences.preferences.edit().putBoolean(
                                "IS_DISCOUNTED_UPSELL_DIALOG_SHOWN",
                                true,
                            ).apply()
                        }
                    }
                }
            }

            // Only a trial with a non-null, non-anonymous user triggers a refresh.
            if (subscriptionInfoBundle.subscription?.status == Subscription.Status.TRIAL) {
                if (subscriptionInfoBundle.user != null && !subscriptionInfoBundle.user.isAnonymous) {
                    viewModel.refreshEvents.postValue(true)
                }
            }
            // The subscription has arrived: nothing is loading any more.
            viewModel.isLoading.postValue(false)
            // A missing subscription becomes a default Subscription, so the Success always carries
            // data.
            viewModel.subscription = Resource.Success(data = subscriptionInfoBundle.subscription ?: Subscription())
            val subscription = subscriptionInfoBundle.subscription
            if (subscription != null && subscription.status == Subscription.Status.PAYING) {
                // Loading state and subscription are already published above, so this return skips
                // only the purchase logging.
                if (viewModel.preferences.preferences.getInt(
                        "CURRENT_PURCHASE_STATE",
                        0
                    ) == 1
                ) {
                    return
                }
                val instance = AnalyticsManager
                val application: Application = viewModel.getApplication()
                // A null productId becomes empty, which Amplitude warns about and leaves unset on
                // the revenue object.
                val productId = subscription.productId.orEmpty()
                val price = instance.getPrice(productId)
                val facebookLogger = com.facebook.appevents.AppEventsLogger.newLogger(application)
                val amount = BigDecimal(price)
                // Currency is always USD, whatever the product.
                val currency = Currency.getInstance("USD")
                // Purchase event, guarded by the SDK's crash shield
                if (!CrashShield.isObjectCrashing(facebookLogger)) {
                    try {
                        if (!CrashShield.isObjectCrashing(facebookLogger)) {
                            try {
                                // Only warns about duplicate events; the purchase is still logged.
                                if (com.facebook.appevents.internal.AutomaticAnalyticsLogger.isImplicitPurchaseLoggingEnabled()) {
                                    Log.w(
                                        "AppEventsLogger",
                                        "You are logging purchase events while auto-logging of in-app purchase is enabled in the SDK. Make sure you don't log duplicate events"
                                    )
                                }
                                facebookLogger.logPurchase(amount, currency, null)
                            } catch (e: Throwable) {
                                CrashShield.handleThrowable(e, facebookLogger)
                            }
                        }
                    } catch (e: Throwable) {
                        CrashShield.handleThrowable(e, facebookLogger)
                    }
                }
                val instance2 = com.amplitude.api.Amplitude.getInstance()
                val revenue = com.amplitude.api.Revenue()
                if (android.text.TextUtils.isEmpty(productId)) {
                    Log.w("r3.p", "Invalid empty productId")
                } else {
                    revenue.setProductId(productId)
                }
                revenue.setPrice(price)
                revenue.setQuantity(1)
                // Revenue is only sent when the client is set up and a price is present
                if (!instance2.isOptedOut) {
                    val hasPrice: Boolean
                    if (price.isNaN()) {
                        Log.w("r3.p", "Invalid revenue, need to set price")
                        hasPrice = false
                    } else {
                        hasPrice = true
                    }
                    if (hasPrice) {
                        // Keys carry a literal $ prefix; putting null for revenueType, receipt and
                        // receiptSig removes those keys instead of storing nulls.
                        val revenueJson = JSONObject()
                        try {
                            revenueJson.put("\$productId", productId)
                            revenueJson.put("\$quantity", 1)
                            revenueJson.put("\$price", price)
                            revenueJson.put("\$revenueType", null)
                            revenueJson.put("\$receipt", null)
                            revenueJson.put("\$receiptSig", null)
                        } catch (e: JSONException) {
                            // After a JSON error the event is still sent with whatever keys were
                            // already set.
                            Log.e(
                                "r3.p",
                                String.format("Failed to convert revenue object to JSON: %s", e.toString())
                            )
                        }
                        instance2.logEvent("revenue_amount", revenueJson)
                    }
                }
                val instance3 =
                    FirebaseAnalytics.getInstance(application)
                // Firebase purchase event with item_id, currency and value, where value is the
                // same price.
                val bundle = Bundle()
                bundle.putString("item_id", productId)
                bundle.putString("currency", "USD")
                bundle.putDouble("value", price)
                instance3.logEvent("purchase", bundle)
                // The internal tracker and the drip manager both get the product under the key
                // sku.
                instance.track(
                    "trial_converted_local",
                    mapOf("sku" to productId)
                )
                viewModel.dripManager.logEvent(
                    DripManager.DripEventType.TRIAL_CONVERTED,
                    mapOf(
                        "sku" to productId
                    )
                )

                // Marks the purchase as logged so later paying bundles take the early return.
                viewModel.preferences.currentPurchaseState = 1
            }
        }
    }
}
