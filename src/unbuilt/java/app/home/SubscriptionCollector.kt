package app.home

import android.app.Application
import android.os.Bundle
import android.util.Log
import app.analytics.AnalyticsManager
import app.analytics.DripManager
import app.storage.PreferenceUtils
import com.belmerix.speechify2.models.Subscription
import com.belmerix.speechify2.models.SubscriptionInfoBundle
import com.belmerix.speechify2.screens.home.HomeViewModel
import com.belmerix.speechify2.workers.DiscountOfferReminderWorker
import com.google.firebase.analytics.FirebaseAnalytics
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import app.billing.Resource
import app.codec.sa_2
import kotlinx.coroutines.flow.FlowCollector
import java.math.BigDecimal
import java.util.Calendar
import java.util.Currency
import java.util.concurrent.TimeUnit
import org.json.JSONException
import org.json.JSONObject

class SubscriptionCollector(private val viewModel: HomeViewModel) {
    suspend fun collect() {
        viewModel.pageRepository.subscriptionBundles().collect(
            SubscriptionEmitter(viewModel),
        )
    }

    class SubscriptionEmitter(private val viewModel: HomeViewModel) :
        FlowCollector<SubscriptionInfoBundle> {
        override suspend fun emit(value: SubscriptionInfoBundle) {
            val subscriptionInfoBundle = value
            // Any status other than PAYING, including a null subscription, takes the first call on
            // the "remind_to_subscribe" topic. Only paying users take the second.
            if (subscriptionInfoBundle.subscription?.status != Subscription.Status.PAYING)
                viewModel.firebaseMessaging.i.r(
                    u.d_2(
                        "remind_to_subscribe",
                        4
                    )
                )
            else viewModel.firebaseMessaging.i.r(
                sa_2("remind_to_subscribe")
            )

            // The cutoff is one year before now. Only cancelled trials whose latest application
            // falls after it qualify below.
            val calendar = Calendar.getInstance()
            calendar.add(Calendar.YEAR, -1)
            if (subscriptionInfoBundle.subscription?.status == Subscription.Status.CANCELLED) {
                if (subscriptionInfoBundle.subscriptionInfo != null && subscriptionInfoBundle.subscriptionInfo.cancelledTrial && subscriptionInfoBundle.subscriptionInfo.latestApplicationAt.after(
                        calendar.time
                    )
                                && !viewModel.preferences.prefs.getBoolean(
                        "IS_DISCOUNTED_OFFER_NOTIFICATION_SHOWN",
                        false
                    )
                ) {
                    // The shown flag is written only when the remote switch is on. With the switch
                    // off, this check runs again on every emission.
                    if (viewModel.remoteConfig.getBoolean("android_post_trial_23_discount")) {
                        val application: Application = viewModel.getApplication()
                        // The reminder worker runs 30 minutes after it is enqueued.
                        WorkManager.getInstance(application)
                            .enqueue(
                                OneTimeWorkRequest.Builder(DiscountOfferReminderWorker::class.java)
                                    .setInitialDelay(
                                        30L,
                                        TimeUnit.MINUTES
                                    ).build()
                            )
                        viewModel.preferences.setDiscountOfferShown(true)
                    }
                }
            }

            if (subscriptionInfoBundle.subscription?.status == Subscription.Status.CANCELLED) {
                if (subscriptionInfoBundle.subscriptionInfo != null && subscriptionInfoBundle.subscriptionInfo.cancelledTrial && subscriptionInfoBundle.subscriptionInfo.latestApplicationAt.after(
                        calendar.time
                    )
                ) {
                    if (!viewModel.preferences.prefs.getBoolean(
                            "IS_DISCOUNTED_UPSELL_DIALOG_SHOWN",
                            false
                        )
                    ) {
                        val shouldDelay =
                            viewModel.remoteConfig.getBoolean("android_post_trial_23_discount")
                        if (shouldDelay) {
                            // The upsell dialog flag is set together with the pending navigation,
                            // so the navigation is requested at most once.
                            viewModel.pendingNavigation.value = true
                            PreferenceUtils.putBoolean(
                                viewModel.preferences.prefs,
                                "IS_DISCOUNTED_UPSELL_DIALOG_SHOWN",
                                true,
                            )
                        }
                    }
                }
            }

            if (subscriptionInfoBundle.subscription?.status == Subscription.Status.TRIAL) {
                if (subscriptionInfoBundle.user != null && !subscriptionInfoBundle.user.k0()) {
                    viewModel.refreshEvents.value = true
                }
            }
            // This runs on every emission, before the subscription is stored.
            viewModel.isLoading.value = true
            viewModel.subscription = Resource.Success(data = subscriptionInfoBundle.subscription)
            val subscription = subscriptionInfoBundle.subscription
            if (subscription != null && subscription.status == Subscription.Status.PAYING) {
                // State 1 means the purchase events were already sent. It is set at the end of
                // this branch, so a repeated PAYING emission returns here and sends nothing twice.
                // The return ends emit, and the updates above have already run.
                if (viewModel.preferences.prefs.getInt(
                        "CURRENT_PURCHASE_STATE",
                        0
                    ) == 1
                ) {
                    return
                }
                val instance = AnalyticsManager
                val application: Application = viewModel.getApplication()
                val productId = subscription.productId
                val price = instance.getPrice(productId)
                val facebookLogger = r6.k_2(
                    application,
                    null,
                    null
                )
                // The amount is built from the double price, so it carries its exact binary value.
                // For example, 9.99 becomes 9.9900000000000002131628… The currency is always USD.
                val amount = BigDecimal(price)
                val currency = Currency.getInstance("USD")
                // Purchase event, guarded by the SDK's crash shield
                if (!j7.a_2.b(facebookLogger)) {
                    try {
                        if (!j7.a_2.b(facebookLogger)) {
                            try {
                                if (y6.g_2.a()) {
                                    Log.w(
                                        r6.k_2.c,
                                        "You are logging purchase events while auto-logging of in-app purchase is enabled in the SDK. Make sure you don't log duplicate events"
                                    )
                                }
                                facebookLogger.g(amount, currency, null, false)
                            } catch (e: Throwable) {
                                j7.a_2.a(e, facebookLogger)
                            }
                        }
                    } catch (e: Throwable) {
                        j7.a_2.a(e, facebookLogger)
                    }
                }
                val instance2 = r3.a_2.a()
                val revenue = r3.p_2()
                // An empty productId leaves revenue.a unset, but the revenue is still built with
                // quantity 1.
                if (r3.r_2.d(productId)) {
                    Log.w("r3.p", "Invalid empty productId")
                } else {
                    revenue.a = productId
                }
                revenue.c = price
                revenue.b = 1
                // Revenue is only sent when the client is set up and a price is present
                if (instance2.a("logRevenueV2()")) {
                    val hasPrice: Boolean
                    if (revenue.c == null) {
                        Log.w("r3.p", "Invalid revenue, need to set price")
                        hasPrice = false
                    } else {
                        hasPrice = true
                    }
                    if (hasPrice) {
                        val revenueJson = JSONObject()
                        try {
                            revenueJson.put("\$productId", revenue.a)
                            revenueJson.put("\$quantity", revenue.b)
                            revenueJson.put("\$price", revenue.c)
                            // With org.json, putting null removes the key, so these three fields
                            // are absent from the sent object.
                            revenueJson.put("\$revenueType", null)
                            revenueJson.put("\$receipt", null)
                            revenueJson.put("\$receiptSig", null)
                        } catch (e: JSONException) {
                            Log.e(
                                "r3.p",
                                String.format("Failed to convert revenue object to JSON: %s", e.toString())
                            )
                        }
                        instance2.i("revenue_amount", revenueJson)
                    }
                }
                val instance3 =
                    FirebaseAnalytics.getInstance(application)
                val bundle = Bundle()
                bundle.putString("item_id", productId)
                bundle.putString("currency", "USD")
                bundle.putDouble("value", price)
                instance3.logEvent("purchase", bundle)
                instance.track(
                    "trial_converted_local",
                    mapOf("sku" to productId)
                )
                viewModel.dripManager.logEvent(
                    DripManager.DripEventType.TRIAL_CONVERTED,
                    mapOf(
                        "sku" to subscription.productId
                    )
                )

                // Recording state 1 after all events makes the check above skip them next time.
                viewModel.preferences.setCurrentPurchaseState(1)
            }
        }
    }
}
