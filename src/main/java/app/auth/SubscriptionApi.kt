/*
 * Declares the subscription operations the app relies on: flows that follow the signed-in user,
 * the user's subscription and its latest purchase info, plus creating a subscription from a
 * billing purchase and tracking listened words.
 */
package app.auth

import app.billing.Resource
import com.android.billingclient.api.Purchase
import com.belmerix.speechify2.models.Subscription
import com.belmerix.speechify2.models.SubscriptionInfoBundle
import com.google.firebase.auth.FirebaseUser
import kotlinx.coroutines.flow.Flow

interface SubscriptionApi {
    fun listenToUserSubscriptionInfo(): Flow<SubscriptionInfoBundle>
    fun syncWordsLeft()
    fun listenToUserSubscription(): Flow<Subscription?>
    suspend fun createSubscription(signInAnonymously: Boolean, purchase: Purchase): Resource<Subscription>
    fun onWordsListened(listenedWords: Int, isHD: Boolean)
    fun listenToUser(): Flow<Pair<FirebaseUser?, Subscription?>>
}
