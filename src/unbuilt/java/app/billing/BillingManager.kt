package app.billing

import android.app.Activity
import android.content.Context
import androidx.camera.core.d_2
import app.analytics.DripManager
import app.storage.ResourceStrings
import app.storage.SettingsStore
import com.android.billingclient.api.BillingClient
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
    private val stringProvider: ResourceStrings,
    private val remoteConfig: FirebaseRemoteConfig,
    val dripManager: DripManager,
    val speechifyPreferences: SettingsStore,
) {
    var skuDetails: SkuDetails? = null
    val purchasesLive = SingleLiveEvent<List<Purchase>>()
    // 1 after disconnect, 2 while connecting, 3 while querying product details
    var connectionState = 2
    /**
     * Chosen once at construction; later remote config changes do not switch the product.
     */
    var subscriptionProductId = selectSubscriptionProductId()
    /**
     * Declared before init, so it exists when the client builder needs it.
     */
    private val purchaseListener = PurchaseUpdatesListener(context, this)

    private lateinit var billingClient: BillingClient

    init {
        connectionState = 2
        billingClient = BillingClient.newBuilder(context)
            .setListener(purchaseListener)
            .enablePendingPurchases()
            .build()
        // Product details are queried whatever the setup result code was.
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                querySkuDetails()
            }

            // Only records the state; nothing here reconnects.
            override fun onBillingServiceDisconnected() {
                connectionState = 1
            }
        })
    }

    private fun selectSubscriptionProductId(): String {
        return if (remoteConfig.getBoolean("subscription_140"))
            SubscriptionVariant.ANNUAL_140.productId
        else SubscriptionVariant.ANNUAL_70.productId
    }

    fun launchPurchaseFlow(activity: Activity) {
        // Until details arrive, purchasing throws, and the message depends on connectionState.
        val skuDetails = skuDetails ?: throw Exception(
            stringProvider.getString(d_2.x(connectionState))
        )
        BillingFlowParams.newBuilder().setSkuDetails(skuDetails).apply {
            billingClient.launchBillingFlow(activity, build())
        }
        // Logged right after launching the flow, whatever its outcome.
        appsFlyerLib.logEvent(activity, "af_initiated_checkout", emptyMap())
    }

    private fun querySkuDetails() {
        // Stays 3 until something else changes it.
        connectionState = 3
        val skuList = listOf(subscriptionProductId)
        val params = SkuDetailsParams.newBuilder().apply {
            // Queries the single selected product as a subscription.
            setSkusList(skuList).setType("subs")
        }
        billingClient.querySkuDetailsAsync(params.build(), SkuDetailsListener(this))
    }
}
