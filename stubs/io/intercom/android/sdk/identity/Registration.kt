// Stand-in for io.intercom.android.sdk.identity.Registration (Intercom's Android SDK, not served):
// the user id and email an identified user is registered with (Intercom.registerIdentifiedUser).
package io.intercom.android.sdk.identity

class Registration private constructor() {

    var userId: String? = null
        private set

    var email: String? = null
        private set

    fun withUserId(userId: String): Registration = apply { this.userId = userId }

    fun withEmail(email: String): Registration = apply { this.email = email }

    companion object {
        @JvmStatic
        fun create(): Registration = Registration()
    }
}
