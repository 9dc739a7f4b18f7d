package com.belmerix.speechify2.models

import com.google.firebase.auth.FirebaseUser

/** The signed-in user with their subscription and its latest receipt (each null when absent). */
data class SubscriptionInfoBundle(
    val user: FirebaseUser?,
    val subscription: Subscription?,
    val subscriptionInfo: SubscriptionInfo?,
)
