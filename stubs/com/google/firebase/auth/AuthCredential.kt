// Stand-in for firebase-auth's credentials and providers (not served): AuthCredential and the
// email, Google and Facebook credentials their providers' getCredential return.
package com.google.firebase.auth

abstract class AuthCredential internal constructor(val provider: String) {
    fun getSignInMethod(): String = provider
}

class EmailAuthCredential internal constructor(val email: String, internal val password: String) : AuthCredential("password")

class GoogleAuthCredential internal constructor(val idToken: String?, val accessToken: String?) : AuthCredential("google.com")

class FacebookAuthCredential internal constructor(val accessToken: String) : AuthCredential("facebook.com")

object EmailAuthProvider {
    /** Throws IllegalArgumentException on an empty email or password, as the SDK's Preconditions do. */
    @JvmStatic
    fun getCredential(email: String, password: String): AuthCredential {
        require(email.isNotEmpty()) { "Given String is empty or null" }
        require(password.isNotEmpty()) { "Given String is empty or null" }
        return EmailAuthCredential(email, password)
    }
}

object GoogleAuthProvider {
    @JvmStatic
    fun getCredential(idToken: String?, accessToken: String?): AuthCredential = GoogleAuthCredential(idToken, accessToken)
}

object FacebookAuthProvider {
    @JvmStatic
    fun getCredential(accessToken: String): AuthCredential = FacebookAuthCredential(accessToken)
}
