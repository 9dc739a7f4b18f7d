/*
 * Keeps a user's subscription in step with Firebase: the auth-state flow is switched onto the
 * Realtime Database node under the user's id, and the other listeners derive from that flow. Words
 * listened are tallied locally through the attached WordUsageTracker and later deducted from the
 * stored wordsLeft by a database transaction, with isSyncing blocking a second sync until that
 * transaction reports back. Creating a subscription writes the purchase to both the Realtime
 * Database and Firestore, signing in anonymously first when asked and no user exists.
 */
package app.auth

import android.util.Log
import androidx.core.content.edit
import app.analytics.DripManager
import app.billing.Resource
import app.callbacks.authState
import app.callbacks.awaitResult
import app.callbacks.snapshotFlow
import app.camera.AnalyticsLogger
import app.camera.LogUtils
import app.storage.ResourceStrings
import app.storage.SettingsStore
import app.storage.WordUsageTracker
import app.analytics.AnalyticsManager
import com.android.billingclient.api.Purchase
import com.belmerix.speechify2.R
import com.belmerix.speechify2.models.Subscription
import com.belmerix.speechify2.models.SubscriptionInfo
import com.belmerix.speechify2.models.SubscriptionInfoBundle
import com.google.firebase.auth.AuthResult
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.Query
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.mapLatest
import kotlinx.coroutines.tasks.await

/**
 * This repository is responsible for managing the user's subscription.
 * @see listenToUser() which listens to the user's subscription and the user's signed in status.
 * @see syncWordsLeft() which syncs the number of words left to the user in the DB.
 * @see listenToUserSubscription() which listens to the user's subscription (doesn't care about the user's signed in status).
 * @see createSubscription() which creates a subscription for the user. Creates an anonymous account if necessary.
 * @see onWordsListened() which increments the number of words listened to the user.
 */

@OptIn(ExperimentalCoroutinesApi::class)
class SubscriptionRepository(
    private val stringProvider: ResourceStrings,
    private val dripManager: DripManager,
    private val preferences: SettingsStore,
) : SubscriptionApi {

    /**
     * Set from outside; while null, listened words are not counted and syncWordsLeft returns at
     * once.
     */
    var listener: WordUsageTracker? = null
    private val auth = FirebaseAuth.getInstance()
    private val userSubscriptionsRef = FirebaseDatabase.getInstance().reference.child("userSubscriptions")
    private val subscriptionInfoRef = FirebaseFirestore.getInstance().collection("subscriptionsInfo")
    /**
     * Raised before a transaction starts and lowered only in WordsLeftTransaction.onComplete, so
     * calls made while a deduction is in flight are dropped.
     */
    var isSyncing = false

    override fun listenToUserSubscriptionInfo(): Flow<SubscriptionInfoBundle> {
        // With no user or no subscription the bundle carries no purchase info and Firestore is not
        // queried.
        return listenToUser().map { (user, subscription) ->
            if (user == null || subscription == null) {
                SubscriptionInfoBundle(user, subscription, null)

            } else {

                val subscriptionInfo = try {
                    // Takes the newest SubscriptionInfo document for this user by updatedAt; an
                    // empty result gives null.
                    subscriptionInfoRef.whereEqualTo("userId", user.uid)
                        .orderBy("updatedAt", Query.Direction.DESCENDING)
                        .get().awaitResult(10)?.toObjects(SubscriptionInfo::class.java)?.firstOrNull()
                } catch (e: Exception) {
                    // Any exception from the query yields null info instead of ending the flow.
                    null
                }

                SubscriptionInfoBundle(user, subscription, subscriptionInfo)

            }
        }
    }

    override fun syncWordsLeft() {
        if (isSyncing) {
            // if the funciton gets called while we are already uploading the results, we don't continue
            return
        }

        // Both counts must be readable; a missing tracker leaves everything untouched.
        val wordsUsed = listener?.getWordsUsed() ?: return
        val freeWordsUsed = listener?.getFreeWordsUsed() ?: return

        val totalWordsUsed = (wordsUsed + freeWordsUsed)

        if (totalWordsUsed == 0) {
            return
        }

        val user = auth.currentUser
        // Without a signed-in user there is no node to deduct from, so the local counts are
        // dropped rather than kept for later.
        if (user == null) {
            listener?.clearWordCounts()
            return
        }

        if (wordsUsed != 0) {
            isSyncing = true

            // Deduct all the spent words but take into account the possibility of having multiple offline transactions
            val subscriptionPath = userSubscriptionsRef.child(user.uid).child("resource").child("wordsLeft")

            subscriptionPath.runTransaction(WordsLeftTransaction(wordsUsed, this))
        } else {
            // Only free words were listened: nothing is deducted, and the counts start again.
            listener?.clearWordCounts()
        }
    }

    override fun listenToUserSubscription(): Flow<Subscription?> {
        return listenToUser().mapLatest { (_, subscription) ->
            subscription
        }
    }

    override suspend fun createSubscription(
        signInAnonymously: Boolean,
        purchase: com.android.billingclient.api.Purchase,
    ): Resource<Subscription> {
        // If there is no current user and there's a request to sign in anonymously -> sign in.
        var firebaseUser = auth.currentUser
        // An existing user takes precedence over signInAnonymously: with a user the purchase is
        // saved directly, without one it is saved only when anonymous sign-in is requested.
        if (firebaseUser == null && !signInAnonymously) {
            return Resource.Failure(stringProvider.getString(R.string.subscription_msg_user_is_not_signed_in))
        }
        if (firebaseUser != null) {
            // Errors from saveSubscription are not caught here and reach the caller as exceptions.
            return Resource.Success(saveSubscription(firebaseUser, purchase))
        }

        // A null AuthResult ends with a generic failure; a failing task throws from await.
        val authResult: AuthResult = auth.signInAnonymously().await() ?: return Resource.Failure("Unknown error")

        firebaseUser = authResult.user!!
        val subscription = saveSubscription(
            firebaseUser,
            purchase
        )

        // The trial_applied event is logged only on the anonymous path, not when an existing user
        // saves a purchase.
        val eventName = "trial_applied"
        val properties = mapOf("userId" to subscription.userId)
        Log.d(
            "AnalyticsManagerLogging",
            AnalyticsLogger.logEventAndAppend(
                properties,
                AnalyticsManager.getInstance(),
                "android_" + eventName,
                "track: eventName: ",
                eventName
            ).append(", properties : ").append(properties).append(' ').toString()
        )

        return Resource.Success(subscription)
    }

    override fun onWordsListened(listenedWords: Int, isHD: Boolean) {
        // Words accumulate across calls in preferences until a batch reaches 500, e.g. 480 stored
        // plus 30 listened stores 510 and fires the event.
        val currentWordsForBatch = preferences.preferences.getInt("WORDS_USED_BATCH_500", 0) + listenedWords
        preferences.preferences.edit { putInt("WORDS_USED_BATCH_500", currentWordsForBatch) }

        if (preferences.preferences.getInt("WORDS_USED_BATCH_500", 0) >= 500) {
            val eventName = "500_words_listened"
            val properties = mapOf("isHD" to isHD)
            LogUtils.appendAndLog(
                AnalyticsLogger.logEventAndAppend(
                    properties,
                    AnalyticsManager.getInstance(),
                    "android_" + eventName,
                    "track: eventName: ",
                    eventName
                ),
                ", properties : ",
                properties,
                ' ',
                "AnalyticsManagerLogging"
            )

            // The drip event is sent for at most the first 10 batches, since this counter only
            // grows.
            if (preferences.preferences.getInt("WORDS_EVENT_LOG_COUNT_ON_DRIP", 0) < 10) {
                dripManager.logEvent(DripManager.DripEventType.WORDS_LISTENED, null)
                preferences.preferences.edit { putInt("WORDS_EVENT_LOG_COUNT_ON_DRIP", (preferences.preferences.getInt("WORDS_EVENT_LOG_COUNT_ON_DRIP", 0) + 1)) }
            }

            // reset for the next batch
            preferences.preferences.edit { putInt("WORDS_USED_BATCH_500", 0) }
        }

        // HD words go to the count that syncWordsLeft deducts from wordsLeft; other words go to
        // the free count, which is only cleared.
        if (isHD) {
            listener?.addWordsUsed(listenedWords)
        } else {
            listener?.addFreeWordsUsed(listenedWords)
        }
    }

    override fun listenToUser(): Flow<Pair<FirebaseUser?, Subscription?>> {
        // flatMapLatest drops the previous user's database listener whenever the auth state
        // changes.
        return auth.authState.flatMapLatest { user ->
            if (user == null) {
                flowOf(Pair(null, null))
            } else {
                userSubscriptionsRef.child(user.uid).snapshotFlow().map { dataSnapshot ->
                    val subscription = dataSnapshot.getValue(Subscription::class.java)
                    Pair(user, subscription)
                }
            }
        }
    }

    /**
     * Writes the subscription to the Realtime Database first and, once that completes, the
     * purchase info to Firestore; if the first write throws, the second is not attempted.
     */
    suspend fun saveSubscription(
        firebaseUser: FirebaseUser,
        purchase: com.android.billingclient.api.Purchase,
    ): Subscription {
        val subscription = Subscription.from(firebaseUser.uid, purchase)
        val subscriptionInfo = SubscriptionInfo(firebaseUser.uid, purchase)

        userSubscriptionsRef.child(firebaseUser.uid).setValue(subscription).await()
        // Keyed by orderId, falling back to purchaseToken when the purchase has none, so saving
        // the same purchase again overwrites its document.
        subscriptionInfoRef.document(purchase.orderId ?: purchase.purchaseToken).set(subscriptionInfo).await()

        return subscription
    }
}
