package app.auth

import app.camera.AnalyticsLogger
import app.camera.LogUtils
import app.storage.ResourceStrings
import com.amplitude.api.Amplitude
import com.belmerix.speechify2.R
import com.github.kittinunf.fuel.Fuel
import com.google.firebase.auth.AuthCredential
import com.google.firebase.auth.EmailAuthProvider
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseAuthUserCollisionException
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.Query
import com.belmerix.speechify2.models.Subscription
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.mapLatest
import kotlinx.coroutines.tasks.await
import kotlinx.coroutines.withContext
import org.json.JSONObject

class AuthRepository constructor(
    val stringProvider: ResourceStrings,

    ) : SuspendableTask {

    val auth: FirebaseAuth = FirebaseAuth.getInstance()

    private val database = FirebaseDatabase.getInstance()
    private val firestore = FirebaseFirestore.getInstance()

    /** The welcome-mail endpoint: the welcome_mail_url setting, which runs point at their server. */
    var sendWelcomeEmailUrl = stringProvider.getString(R.string.welcome_mail_url)
    /**
     * Ends with an anonymous sign-in.
     */
    override suspend fun run() {
        auth.signOut()
        auth.signInAnonymously()
            .await()
    }

    suspend fun cleanSubscription(
        userId: String,
        subscriptionInfoId: String?,
    ): String {
        val ref = database
            .reference
            .child("userSubscriptions")

        val firestoreRef = firestore.collection("subscriptionsInfo")

        // Writing null removes the user's entry under userSubscriptions.
        ref
            .child(userId)
            .setValue(null)
            .await()

        // A null id skips the Firestore deletion, so only the subscription node is cleared.
        if (subscriptionInfoId != null) {
            // deletes the subscription info document
            val documentRef = firestoreRef
                .document(subscriptionInfoId)
            documentRef
                .delete()
                .await()
        }

        return userId
    }

    suspend fun handleAccountMergeException (
        exception: Throwable,
        user : FirebaseUser,
        phoneAuthCredential: AuthCredential
    ) : FirebaseUser {
        // Only a user collision is recovered here; any other failure is rethrown to the caller.
        when(exception){
            is FirebaseAuthUserCollisionException -> {
                val ref = database
                    .reference
                    .child("userSubscriptions")

                val firestoreRef = firestore.collection("subscriptionsInfo")

                // reads the stored subscription of the current user once
                val userSubscriptionRef = ref
                    .child(user.uid)
                val userSubscriptionSnapshot = userSubscriptionRef.get().await()

                // Only the most recently updated info document of this user is considered: sorted
                // by updatedAt descending, limited to one.
                val updateInfoSnapshot = firestoreRef
                    .whereEqualTo("userId", user.uid)
                    .orderBy("updatedAt", Query.Direction.DESCENDING)
                    .limit(1)
                    .get()
                    .await()

                val userSubscriptionInfo = updateInfoSnapshot.firstOrNull()

                var subsId: String? = null

                if (userSubscriptionInfo != null) {
                    subsId = userSubscriptionInfo.id
                }

                cleanSubscription(user.uid, subsId)
                val authResult = auth.signInWithCredential(phoneAuthCredential).await()
                val newUser = authResult.user!!

                // The subscription node is copied to the new user only when the old one held data;
                // otherwise nothing is written.
                if(userSubscriptionSnapshot.exists()) {
                    ref
                        .child(newUser.uid)
                        .setValue(userSubscriptionSnapshot.value)
                        .await()
                }

                // The deleted info document is recreated under the same id with the data read
                // before deletion.
                if (userSubscriptionInfo != null) {
                    val infoRef = firestoreRef
                        .document(userSubscriptionInfo.id)

                    // With NONE, server timestamps that are still pending come back as null
                    // instead of an estimate.
                    val map = userSubscriptionInfo.getData(DocumentSnapshot.ServerTimestampBehavior.NONE)
                    checkNotNull(
                        map) {
                        "Data in a QueryDocumentSnapshot should be non-null" }

                    infoRef.set(
                        map
                    ).await()
                }

                // Records the move from the old user id to the new one.
                val props = mapOf(
                    "source" to user.uid,
                    "destination" to newUser.uid
                )
                LogUtils.appendAndLog(
                    AnalyticsLogger.logEventAndAppend(
                        props,
                        Amplitude.getInstance(),
                        "android_" + "account_moved",
                        "track: eventName: ",
                        "account_moved"),
                    ", properties : ", props, ' ', "AnalyticsManagerLogging")
                return newUser
            }
            else -> throw exception
        }
    }

    /**
     * The signed-in user (null when signed out) with their subscription from
     * userSubscriptions/{uid}, again after every sign-in and sign-out, as
     * SubscriptionRepository.listenToUser gives them to the player and upsell.
     */
    @OptIn(kotlinx.coroutines.ExperimentalCoroutinesApi::class)
    fun userFlow(): Flow<Pair<FirebaseUser?, Subscription?>> = callbackFlow {
        val listener = FirebaseAuth.AuthStateListener { trySend(it.currentUser) }
        auth.addAuthStateListener(listener)
        awaitClose { auth.removeAuthStateListener(listener) }
    }.mapLatest { user ->
        if (user == null) {
            Pair(null, null)
        } else {
            val snapshot = database.reference.child("userSubscriptions").child(user.uid).get().await()
            Pair(user, snapshot.getValue(Subscription::class.java))
        }
    }

    suspend fun sendPasswordResetEmail(email: String) {
        auth.sendPasswordResetEmail(email).await()
    }

    suspend fun signInWithHandlers(
        credential: AuthCredential
    ): FirebaseUser {

        val currentUser = auth.currentUser

        // With no current user, or a signed-in (not anonymous) one, this is a plain sign-in.
        // Otherwise the credential is linked to the anonymous user, and a failure falls back to
        // the merge handling.
        return if (currentUser == null || !currentUser.isAnonymous) {
            auth.signInWithCredential(credential).await().user!!
        } else {
            try {
                currentUser.linkWithCredential(credential).await().user!!
            } catch (e: Exception) {
                handleAccountMergeException(e, currentUser, credential)
            }
        }
    }

    suspend fun signUpWithEmail(email: String, password: String, emailCampaignsEnabled: Boolean): FirebaseUser {
        // Empty input is rejected before any request, with the same localized message used when
        // building the credential fails.
        if (email.isEmpty() || password.isEmpty()) {
            throw IllegalArgumentException(
                stringProvider.getString(R.string.auth_msg_please_enter_a_valid_email_and_password))
        }

        val credential = try {
            EmailAuthProvider.getCredential(email, password)
        } catch (e: Exception) {
            throw IllegalArgumentException(
                stringProvider.getString(R.string.auth_msg_please_enter_a_valid_email_and_password)
            )
        }

        val currentUser = auth.currentUser

        val user = if (currentUser != null && currentUser.isAnonymous) {
            // The anonymous account becomes the new email account. The link is awaited inside the
            // try, so an email that already has an account goes to the merge, whose user (the
            // existing account, signed in with this password) is the result: no new account and
            // no welcome mail then.
            try {
                currentUser.linkWithCredential(credential).await().user!!
            } catch (exception: Exception) {
                return handleAccountMergeException(exception, currentUser, credential)
            }
        } else {
            // creates the account with email and password
            auth.createUserWithEmailAndPassword(email, password).await().user!!
        }

        val params = JSONObject(
            mapOf(
                "email" to email,
                "source" to "email",
                "emailCampaignsEnabled" to emailCampaignsEnabled
            )
        )

        val body = params.toString()
        val fuelRequest = Fuel.post(sendWelcomeEmailUrl)
            .header("Content-Type", "application/json")
            .body(body, Charsets.UTF_8)

        // The welcome-email request is sent only after the account exists, and the returned user
        // does not depend on its response (a failed request is not thrown).
        withContext(Dispatchers.IO) { fuelRequest.responseString(Charsets.UTF_8) }

        return user
    }
}
