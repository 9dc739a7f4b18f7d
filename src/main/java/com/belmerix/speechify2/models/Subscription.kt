package com.belmerix.speechify2.models

/**
 * A user's subscription as stored under userSubscriptions/{uid} in the Realtime Database (the
 * members the account screens read; the billing code adds the rest).
 */
data class Subscription(
    var userId: String? = null,
    var productId: String? = null,
    var hasExpired: Boolean? = null,
)
