package com.belmerix.speechify2.models

import com.android.billingclient.api.Purchase

/**
 * A purchase's receipt as stored in Firestore's subscriptionsInfo/{orderId} (queried by userId,
 * newest updatedAt first). The no-argument constructor is for the Firestore mapper.
 */
data class SubscriptionInfo(
    var userId: String? = null,
    var orderId: String? = null,
    var productId: String? = null,
    var purchaseToken: String? = null,
    var originalJson: String? = null,
    var updatedAt: Long? = null,
    /** Set by the server when the user cancelled during the free trial. */
    var cancelledTrial: Boolean = false,
    /** When the user last applied for a subscription (the trial's start). */
    var latestApplicationAt: java.util.Date = java.util.Date(0),
) {
    constructor(uid: String, purchase: Purchase) : this(
        userId = uid,
        orderId = purchase.orderId,
        productId = purchase.skus.firstOrNull(),
        purchaseToken = purchase.purchaseToken,
        originalJson = purchase.originalJson,
        updatedAt = System.currentTimeMillis(),
    )
}
