// Stand-in for io.intercom.android.sdk.Intercom (Intercom's Android SDK, the support chat, not
// served: its dependencies are not in the registry). Only the members the app calls: client(),
// logEvent, which records the event in memory (`loggedEvents`), and displayMessenger, which "opens"
// the chat by counting in `messengerOpened`, and the user registrations: registerIdentifiedUser
// keeps the user's Registration (`registration`), registerUnidentifiedUser an anonymous user
// (`registration` null, `unidentified` true). Nothing is sent anywhere; tests read them.
package io.intercom.android.sdk

import io.intercom.android.sdk.identity.Registration

class Intercom private constructor() {

    /** Events logged through this client, oldest first: (name, metadata). */
    val loggedEvents: MutableList<Pair<String, Map<String, *>>> = mutableListOf()

    /** How many times the support chat was opened. */
    @Volatile
    var messengerOpened = 0
        private set

    fun logEvent(name: String) = logEvent(name, emptyMap<String, Any>())

    fun logEvent(name: String, metaData: Map<String, *>) {
        synchronized(loggedEvents) { loggedEvents.add(name to HashMap(metaData)) }
    }

    fun displayMessenger() {
        messengerOpened++
    }

    /** The identified user registered last; null while none is, or after an unidentified one. */
    @Volatile
    var registration: Registration? = null
        private set

    /** True once an unidentified user is registered, until an identified one is. */
    @Volatile
    var unidentified = false
        private set

    @Synchronized
    fun registerIdentifiedUser(registration: Registration) {
        this.registration = registration
        unidentified = false
    }

    @Synchronized
    fun registerUnidentifiedUser() {
        registration = null
        unidentified = true
    }

    companion object {
        private val client = Intercom()

        @JvmStatic
        fun client(): Intercom = client
    }
}
