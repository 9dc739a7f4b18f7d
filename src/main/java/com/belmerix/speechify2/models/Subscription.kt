package com.belmerix.speechify2.models

import com.android.billingclient.api.Purchase

/**
 * A user's subscription as stored under userSubscriptions/{uid} in the Realtime Database (the
 * members the account screens read; the billing code adds the rest).
 */
data class Subscription(
    var userId: String? = null,
    var productId: String? = null,
    var hasExpired: Boolean? = null,
    var orderId: String? = null,
    var purchaseToken: String? = null,
    var purchaseTime: Long? = null,
    /** The server's view of the subscription (null until it has one). */
    var status: Status? = null,
) {
    enum class Status { PAYING, CANCELLED, TRIAL }

    /** In force unless marked expired (a missing flag counts as not expired). */
    fun isValid(): Boolean = userId != null && hasExpired != true

    companion object {
        /** The record saved for the user after a purchase: its first product, not expired. */
        @JvmStatic
        fun from(uid: String, purchase: Purchase): Subscription = Subscription(
            userId = uid,
            productId = purchase.skus.firstOrNull(),
            hasExpired = false,
            orderId = purchase.orderId,
            purchaseToken = purchase.purchaseToken,
            purchaseTime = purchase.purchaseTime,
        )
    }
}

/** SubscriptionKt.isValid, as the upsell sheet's Java observer calls it. */
fun isValid(subscription: Subscription): Boolean = subscription.isValid()
