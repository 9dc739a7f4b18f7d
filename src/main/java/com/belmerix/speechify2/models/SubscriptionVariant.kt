package com.belmerix.speechify2.models

/**
 * The annual products on offer (ids and USD prices as AnalyticsManager.getPrice lists them):
 * ANNUAL_70 the default, ANNUAL_140 when remote config's subscription_140 is on, ANNUAL_108 the
 * discounted offer.
 */
enum class SubscriptionVariant(val productId: String, val price: Double) {
    ANNUAL_70("com.speechify.6999.annualsub", 69.99),
    ANNUAL_108("com.speechify.10779.android", 107.79),
    ANNUAL_140("com.speechify.14000.android", 139.99),
}
