// Stand-in for com.google.firebase.auth.FirebaseUser (firebase-auth is not served): a signed-in
// account kept in memory by the FirebaseAuth stand-in, with its linked providers.
package com.google.firebase.auth

import com.google.android.gms.tasks.Task

open class FirebaseUser(
    val uid: String,
    isAnonymous: Boolean,
    email: String?,
) {
    var isAnonymous: Boolean = isAnonymous
        internal set

    var email: String? = email
        internal set

    internal var app: FirebaseAuth? = null

    private val providers = ArrayList<UserInfo>()

    /** One entry per linked provider after the "firebase" one, as the real SDK lists them. */
    val providerData: List<UserInfo>
        get() = listOf(UserInfo("firebase", uid, email)) + providers

    internal fun addProvider(credential: AuthCredential) {
        providers += UserInfo(credential.provider, FirebaseAuth.keyOf(credential), email)
    }

    fun linkWithCredential(credential: AuthCredential): Task<AuthResult> =
        (app ?: FirebaseAuth.getInstance()).link(this, credential)
}

/** com.google.firebase.auth.UserInfo: one provider's view of the account. */
class UserInfo(val providerId: String, val uid: String, val email: String?)
