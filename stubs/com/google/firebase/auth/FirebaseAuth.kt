// Stand-in for Firebase Authentication (com.google.firebase:firebase-auth), which the registry does
// not serve. It keeps its users and passwords in memory for the life of the process, signs in
// anonymously, signs in and links with email, Google and Facebook credentials (checking passwords),
// creates email accounts and records the password-reset mails it would send; members are the ones
// the app calls. Tasks are the real play-services-tasks ones.
package com.google.firebase.auth

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseNetworkException
import java.util.UUID

class FirebaseAuth private constructor() {

    /** The signed-in user, or null. Each change (and each sign-in) is told to the auth-state listeners. */
    var currentUser: FirebaseUser? = null
        private set(value) {
            field = value
            for (listener in stateListeners) listener.onAuthStateChanged(this)
        }

    /** FirebaseAuth.AuthStateListener: told the current state when added and after each change. */
    fun interface AuthStateListener {
        fun onAuthStateChanged(auth: FirebaseAuth)
    }

    private val stateListeners = java.util.concurrent.CopyOnWriteArrayList<AuthStateListener>()

    fun addAuthStateListener(listener: AuthStateListener) {
        stateListeners += listener
        listener.onAuthStateChanged(this)
    }

    fun removeAuthStateListener(listener: AuthStateListener) {
        stateListeners -= listener
    }

    /**
     * Set by runs that simulate a device without network: the next sign-ins fail with
     * FirebaseNetworkException, as the real SDK does offline.
     */
    @Volatile
    var offline: Boolean = false

    /** Accounts by uid. */
    private val users = LinkedHashMap<String, FirebaseUser>()

    /** Email accounts' passwords, by lower-case email. */
    private val passwords = HashMap<String, String>()

    /**
     * Identity-provider accounts the provider would vouch for: "google.com" ID tokens and
     * "facebook.com" access tokens, mapped to the account's email. Runs register them here in place
     * of Google's and Facebook's servers.
     */
    val providerAccounts = HashMap<String, String>()

    /** The addresses password-reset mails were sent to, in order. */
    val sentPasswordResetEmails = ArrayList<String>()

    fun signInAnonymously(): Task<AuthResult> {
        if (offline) return network()
        val user = FirebaseUser(newUid(), isAnonymous = true, email = null)
        user.app = this
        synchronized(this) { users[user.uid] = user }
        currentUser = user
        return Tasks.forResult(AuthResult(user))
    }

    fun signOut() {
        currentUser = null
    }

    fun createUserWithEmailAndPassword(email: String, password: String): Task<AuthResult> {
        if (offline) return network()
        return try {
            val user = createEmailUser(email, password)
            currentUser = user
            Tasks.forResult(AuthResult(user))
        } catch (e: Exception) {
            Tasks.forException(e)
        }
    }

    fun signInWithEmailAndPassword(email: String, password: String): Task<AuthResult> =
        signInWithCredential(EmailAuthProvider.getCredential(email, password))

    fun signInWithCredential(credential: AuthCredential): Task<AuthResult> {
        if (offline) return network()
        return try {
            val user = accountFor(credential, createProviderAccount = true)
            currentUser = user
            Tasks.forResult(AuthResult(user))
        } catch (e: Exception) {
            Tasks.forException(e)
        }
    }

    fun sendPasswordResetEmail(email: String): Task<Void> {
        if (offline) return network()
        if (!isEmail(email)) {
            return Tasks.forException(FirebaseAuthInvalidCredentialsException("ERROR_INVALID_EMAIL", "The email address is badly formatted."))
        }
        synchronized(this) {
            if (passwords[email.lowercase()] == null) {
                return Tasks.forException(FirebaseAuthInvalidUserException("ERROR_USER_NOT_FOUND", "There is no user record corresponding to this identifier."))
            }
            sentPasswordResetEmails.add(email)
        }
        return Tasks.forResult(null)
    }

    /** FirebaseUser.linkWithCredential: the anonymous user keeps its uid and gains the provider. */
    internal fun link(user: FirebaseUser, credential: AuthCredential): Task<AuthResult> {
        if (offline) return network()
        synchronized(this) {
            val existing = existingAccount(credential)
            if (existing != null && existing.uid != user.uid) {
                return Tasks.forException(FirebaseAuthUserCollisionException("ERROR_CREDENTIAL_ALREADY_IN_USE", "This credential is already associated with a different user account."))
            }
            when (credential) {
                is EmailAuthCredential -> {
                    if (!isEmail(credential.email)) return Tasks.forException(badEmail())
                    if (credential.password.length < 6) return Tasks.forException(weakPassword())
                    passwords[credential.email.lowercase()] = credential.password
                }
                else -> Unit
            }
            // a refused credential throws here, before the user changes
            val email = emailOf(credential)
            user.isAnonymous = false
            user.email = user.email ?: email
            user.addProvider(credential)
            users[user.uid] = user
        }
        currentUser = user
        return Tasks.forResult(AuthResult(user))
    }

    private fun createEmailUser(email: String, password: String): FirebaseUser = synchronized(this) {
        if (!isEmail(email)) throw badEmail()
        if (passwords.containsKey(email.lowercase())) {
            throw FirebaseAuthUserCollisionException("ERROR_EMAIL_ALREADY_IN_USE", "The email address is already in use by another account.")
        }
        if (password.length < 6) throw weakPassword()
        passwords[email.lowercase()] = password
        val user = FirebaseUser(newUid(), isAnonymous = false, email = email)
        user.app = this
        user.addProvider(EmailAuthCredential(email, password))
        users[user.uid] = user
        user
    }

    private fun existingAccount(credential: AuthCredential): FirebaseUser? = synchronized(this) {
        users.values.firstOrNull { u -> u.providerData.any { it.providerId == credential.provider && it.uid == keyOf(credential) } }
    }

    private fun accountFor(credential: AuthCredential, createProviderAccount: Boolean): FirebaseUser = synchronized(this) {
        when (credential) {
            is EmailAuthCredential -> {
                val stored = passwords[credential.email.lowercase()]
                    ?: throw FirebaseAuthInvalidUserException("ERROR_USER_NOT_FOUND", "There is no user record corresponding to this identifier. The user may have been deleted.")
                if (stored != credential.password) {
                    throw FirebaseAuthInvalidCredentialsException("ERROR_WRONG_PASSWORD", "The password is invalid or the user does not have a password.")
                }
                existingAccount(credential)!!
            }
            else -> {
                emailOf(credential)
                existingAccount(credential) ?: run {
                    check(createProviderAccount)
                    val user = FirebaseUser(newUid(), isAnonymous = false, email = emailOf(credential))
                    user.app = this
                    user.addProvider(credential)
                    users[user.uid] = user
                    user
                }
            }
        }
    }

    /** The provider account's email; an unknown token is refused as the provider would. */
    private fun emailOf(credential: AuthCredential): String = when (credential) {
        is EmailAuthCredential -> credential.email
        else -> providerAccounts[credential.provider + ":" + keyOf(credential)]
            ?: throw FirebaseAuthInvalidCredentialsException("ERROR_INVALID_CREDENTIAL", "The supplied auth credential is malformed or has expired.")
    }

    private fun newUid() = UUID.randomUUID().toString().replace("-", "")

    private fun isEmail(s: String) = EMAIL.matches(s)

    private fun badEmail() = FirebaseAuthInvalidCredentialsException("ERROR_INVALID_EMAIL", "The email address is badly formatted.")

    private fun weakPassword() = FirebaseAuthWeakPasswordException("ERROR_WEAK_PASSWORD", "The given password is invalid. [ Password should be at least 6 characters ]")

    private fun <T> network(): Task<T> = Tasks.forException(FirebaseNetworkException("A network error has occurred"))

    companion object {
        private val instance = FirebaseAuth()
        private val EMAIL = Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")

        internal fun keyOf(credential: AuthCredential): String = when (credential) {
            is EmailAuthCredential -> credential.email.lowercase()
            is GoogleAuthCredential -> credential.idToken.orEmpty()
            is FacebookAuthCredential -> credential.accessToken
            else -> ""
        }

        @JvmStatic
        fun getInstance(): FirebaseAuth = instance

        @JvmStatic
        fun getInstance(app: FirebaseApp): FirebaseAuth = instance
    }
}
