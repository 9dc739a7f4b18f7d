package app.auth

import af.x_2
import app.camera.AnalyticsLogger
import app.camera.LogUtils
import app.storage.ResourceStrings
import cl.j0_2
import com.belmerix.speechify2.R
import com.github.kittinunf.fuel.core.a
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseAuthUserCollisionException
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.Query
import de.g0_2
import ed.ViewFinder
import java.util.Objects
import kotlinx.coroutines.tasks.await
import kotlinx.coroutines.withContext
import mb.m6_2
import mb.w6_2
import org.json.JSONObject
import r3.AnalyticsManager
import app.codec.u9_2

class AuthRepository constructor(
    private val stringProvider: ResourceStrings,

    ) : SuspendableTask {

    private val auth: FirebaseAuth = FirebaseAuth.getInstance()

    private val database = ve.g_2.a()
    private val firestore = FirebaseFirestore.b()

    private val sendWelcomeEmailUrl = "https://functions.example/sendWelcomeEmail"
    /**
     * Ends with an anonymous sign-in.
     */
    override suspend fun run() {
        auth.f()
        auth.signInAnonymously()
            .await()
    }

    suspend fun cleanSubscription(
        userId: String,
        subscriptionInfoId: String?,
    ): String {
        val ref = database
            .b()
            .c("userSubscriptions")

        val firestoreRef = firestore.a("subscriptionsInfo")

        // Writing null removes the user's entry under userSubscriptions.
        ref
            .c(userId)
            .e(null)
            .await()

        // A null id skips the Firestore deletion, so only the subscription node is cleared.
        if (subscriptionInfoId != null) {
            // deletes the subscription info document
            val documentRef = firestoreRef
                .i(subscriptionInfoId)
            documentRef
                .b.i.d(
                    listOf(xf.b_2(documentRef.a, xf.j_2.c)))
                .j(ag.i_2.b, ag.o_2.c)
                .await()
        }

        return userId
    }

    suspend fun handleAccountMergeException (
        exception: Throwable,
        user : de.g_2,
        phoneAuthCredential: de.c_2
    ) : de.g_2 {
        // Only a user collision is recovered here; any other failure is rethrown to the caller.
        when(exception){
            is FirebaseAuthUserCollisionException -> {
                val ref = database
                    .b()
                    .c("userSubscriptions")

                val firestoreRef = firestore.a("subscriptionsInfo")

                // reads the stored subscription of the current user once
                val userSubscriptionRef = ref
                    .c(user.j0())
                val repo = userSubscriptionRef.a
                val snapshotSource = bc.e_2<ve.a_2>()
                (repo.h.e as df.b_2).a.execute(x_2(repo, userSubscriptionRef, snapshotSource))
                val userSubscriptionSnapshot = snapshotSource.a.await()

                // Only the most recently updated info document of this user is considered: sorted
                // by updatedAt descending, limited to one.
                val updateInfoSnapshot = firestoreRef
                    .g("userId", user.j0())
                    .c("updatedAt", Query.Direction.DESCENDING)
                    .b(1)
                    .await()

                val userSubscriptionInfo = updateInfoSnapshot.firstOrNull()

                var subsId: String? = null

                if (userSubscriptionInfo != null) {
                    subsId = userSubscriptionInfo.b.y.j()
                }

                cleanSubscription(user.j0(), subsId)
                val authResult = auth.signInWithCredential(phoneAuthCredential).await()
                val newUser = authResult.V()!!

                // The subscription node is copied to the new user only when the old one held data;
                // otherwise nothing is written.
                if(!userSubscriptionSnapshot.a.y.isEmpty()) {
                    ref
                        .c(newUser.j0())
                        .e(userSubscriptionSnapshot.a.y.getValue())
                        .await()
                }

                // The deleted info document is recreated under the same id with the data read
                // before deletion.
                if (userSubscriptionInfo != null) {
                    val infoRef = firestoreRef
                        .i(userSubscriptionInfo.b.y.j())

                    // With NONE, server timestamps that are still pending come back as null
                    // instead of an estimate.
                    val map = userSubscriptionInfo.a(DocumentSnapshot.ServerTimestampBehavior.NONE)
                    u9_2.y(
                        map != null,
                        "Data in a QueryDocumentSnapshot should be non-null")

                    infoRef.d(
                        map
                    ).await()
                }

                // Records the move from the old user id to the new one.
                val props = mapOf(
                    "source" to user.j0(),
                    "destination" to newUser.j0()
                )
                LogUtils.appendAndLog(
                    AnalyticsLogger.logEventAndAppend(
                        props,
                        AnalyticsManager.a(),
                        "android_" + "account_moved",
                        "track: eventName: ",
                        "account_moved"),
                    ", properties : ", props, ' ', "AnalyticsManagerLogging")
                return newUser
            }
            else -> throw exception
        }
    }

    override suspend fun sendPasswordResetEmail(email: String) {
        com.google.android.gms.common.internal.i_2.e(email)
        com.google.android.gms.common.internal.i_2.e(email)
        val actionCodeSettings = de.a_2(
            de.a_2.a_3()
        )
        actionCodeSettings.G = 1

        val apiClient = auth.e
        val licenseResolver = auth.a
        val key = auth.i
        actionCodeSettings.G = 1
        val request = w6_2(email, actionCodeSettings, key, "sendPasswordResetEmail")
        request.f(licenseResolver)
        apiClient.a(request).await()
    }

    suspend fun signInWithHandlers(
        credential: de.c_2
    ): de.g_2 {

        val currentUser = auth.f

        // With no current user, or when k0() is false, this is a plain sign-in. Otherwise the
        // credential goes through k() on the current user, and a failure falls back to the merge
        // handling.
        return if (currentUser == null || !currentUser.k0()) {
            auth.signInWithCredential(credential).await().V()!!
        } else {
            try {
                Objects.requireNonNull(credential, "null reference")
                FirebaseAuth.getInstance(currentUser.l0())
                    .k(currentUser, credential).await().V()!!
            } catch (e: Exception) {
                handleAccountMergeException(e, currentUser, credential)
            }
        }
    }

    override suspend fun signUpWithEmail(email: String, password: String, emailCampaignsEnabled: Boolean): de.g_2 {
        // Empty input is rejected before any request, with the same localized message used when
        // building the credential fails.
        if (email.isEmpty() || password.isEmpty()) {
            throw IllegalArgumentException(
                stringProvider.getString(R.string.auth_msg_please_enter_a_valid_email_and_password))
        }

        val credential = try {
            pd.n_2.h(email, password)
        } catch (e: Exception) {
            throw IllegalArgumentException(
                stringProvider.getString(R.string.auth_msg_please_enter_a_valid_email_and_password)
            )
        }

        val currentUser = auth.f

        if (currentUser != null && currentUser.k0()) {
            val resultUser = FirebaseAuth.getInstance(currentUser.l0())
                .k(currentUser, credential).await()

            try {
                return resultUser.V()!!
            } catch (exception: Exception) {
                handleAccountMergeException(exception, currentUser, credential)
            }


        }

        // creates the account with email and password
        com.google.android.gms.common.internal.i_2.e(email)
        com.google.android.gms.common.internal.i_2.e(password)
        val apiClient = auth.e
        val licenseResolver = auth.a
        val key = auth.i
        val listener = g0_2(auth)
        val request = m6_2(email, password, key)
        request.f(licenseResolver)
        request.d(listener)

        val authResult = apiClient.a(request).await()

        val user = authResult.V()!!


        val sendEmailRequest = ViewFinder.o(sendWelcomeEmailUrl)

        val params = JSONObject(
            mapOf(
                "email" to email,
                "source" to "email",
                "emailCampaingsEnabled" to emailCampaignsEnabled
            )
        )

        sendEmailRequest.c("Content-Type", "application/json")

        val body = params.toString()
        val charset = al.a_2.b
        sendEmailRequest.f(body, charset)
        val fuelRequest = sendEmailRequest


        val responseCallback = w7.a_2(charset)
        // The welcome-email request is sent only after the account exists, and the returned user
        // does not depend on its response.
        withContext(j0_2.c) { a(fuelRequest, responseCallback) }

        return user
    }
}
