// Stand-in for io.intercom.android.sdk.Intercom (Intercom's Android SDK, the support chat, not
// served: its dependencies are not in the registry). Only the members the app calls: client(),
// logEvent, which records the event in memory (`loggedEvents`), and displayMessenger, which "opens"
// the chat by counting in `messengerOpened`. Nothing is sent anywhere; tests read both.
package io.intercom.android.sdk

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

    companion object {
        private val client = Intercom()

        @JvmStatic
        fun client(): Intercom = client
    }
}
