/*
 * Connects to Play Billing when constructed, then looks up the single subscription product chosen
 * from remote config, and lets an activity start the purchase of it. connectionState tracks
 * progress as an integer that connectionStateMessage turns into a string resource. While
 * skuDetails is still null, launchPurchaseFlow throws that resource's text as its error. Purchase
 * updates go to a PurchasesUpdatedListener and product lookup results go to a SkuDetailsListener,
 * and both are given this manager.
 */
package app.billing

import android.app.Activity
import android.content.Context
import app.analytics.DripManager
import app.storage.ResourceStrings
import app.storage.SettingsStore
import com.android.billingclient.api.BillingClient
import com.belmerix.speechify2.R
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.appsflyer.AppsFlyerLib
import com.belmerix.speechify2.models.SubscriptionVariant
import com.google.firebase.remoteconfig.FirebaseRemoteConfig

class BillingManager(
    context: Context,
    private val appsFlyerLib: AppsFlyerLib,
    @JvmField val stringProvider: ResourceStrings,
    private val remoteConfig: FirebaseRemoteConfig,
    @JvmField val dripManager: DripManager,
    @JvmField val speechifyPreferences: SettingsStore,
) {
    @JvmField
    var skuDetails: SkuDetails? = null
    @JvmField
    val purchasesLive = SingleLiveEvent<List<Purchase>>()
    // 1 after disconnect, 2 while connecting, 3 while querying product details
    @JvmField
    var connectionState = 2
    /**
     * Read once at construction; querySkuDetails uses whatever value this holds at the moment it
     * runs.
     */
    var subscriptionProductId = selectSubscriptionProductId()
    private val purchaseListener = PurchasesUpdatedListener(context, this)

    lateinit var billingClient: BillingClient

    init {
        connectionState = 2
        billingClient = BillingClient.newBuilder(context)
            .setListener(purchaseListener)
            .enablePendingPurchases()
            .build()
        // Product details are queried only once setup succeeded; a failed setup leaves state 1.
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) querySkuDetails()
                else connectionState = 1
            }

            // A disconnect at any stage, even after products were queried, sets the state back to
            // 1.
            override fun onBillingServiceDisconnected() {
                connectionState = 1
            }
        })
    }

    fun selectSubscriptionProductId(): String {
        return if (remoteConfig.getBoolean("subscription_140"))
            SubscriptionVariant.ANNUAL_140.productId
        else SubscriptionVariant.ANNUAL_70.productId
    }

    /**
     * Throws a plain Exception whose message is the localized reason from connectionStateMessage,
     * so state 3 gives billing_msg_loading_products. When details are present, it opens the
     * billing UI and then logs an AppsFlyer checkout event.
     */
    fun launchPurchaseFlow(activity: Activity) {
        val skuDetails = skuDetails ?: throw Exception(
            stringProvider.getString(connectionStateMessage(connectionState))
        )
        BillingFlowParams.newBuilder().setSkuDetails(skuDetails).apply {
            billingClient.launchBillingFlow(activity, build())
        }
        appsFlyerLib.logEvent(activity, "af_initiated_checkout", emptyMap())
    }

    /**
     * Moves the state to 3 and asks for the "subs" details of the current product id only; the
     * answer arrives asynchronously at a SkuDetailsListener.
     */
    fun querySkuDetails() {
        connectionState = 3
        val skuList = listOf(subscriptionProductId)
        val params = SkuDetailsParams.newBuilder().apply {
            setSkusList(skuList).setType("subs")
        }
        billingClient.querySkuDetailsAsync(params.build(), SkuDetailsListener(this))
    }

    companion object {
        /** Why a purchase can't start yet, by connectionState. */
        @JvmStatic
        fun connectionStateMessage(state: Int): Int = when (state) {
            1 -> R.string.billing_msg_disconnected
            2 -> R.string.billing_msg_connecting
            3 -> R.string.billing_msg_loading_products
            4 -> R.string.billing_msg_product_unavailable
            else -> R.string.common_msg_something_went_wrong
        }
    }
}
