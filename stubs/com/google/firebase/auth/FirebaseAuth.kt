// Stand-in for Firebase Authentication (com.google.firebase:firebase-auth), which the registry does
// not serve. It keeps its users in memory for the life of the process and signs in anonymously;
// members are the ones the app calls. Tasks are the real play-services-tasks ones.
package com.google.firebase.auth

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.FirebaseNetworkException
import java.util.UUID

class FirebaseAuth private constructor() {

    /** The signed-in user, or null. */
    var currentUser: FirebaseUser? = null
        private set

    /**
     * Set by runs that simulate a device without network: the next sign-ins fail with
     * FirebaseNetworkException, as the real SDK does offline.
     */
    @Volatile
    var offline: Boolean = false

    fun signInAnonymously(): Task<AuthResult> {
        if (offline) return Tasks.forException(FirebaseNetworkException("A network error has occurred"))
        val user = FirebaseUser(UUID.randomUUID().toString().replace("-", ""), isAnonymous = true, email = null)
        currentUser = user
        return Tasks.forResult(AuthResult(user))
    }

    fun signOut() {
        currentUser = null
    }

    companion object {
        private val instance = FirebaseAuth()

        @JvmStatic
        fun getInstance(): FirebaseAuth = instance
    }
}
