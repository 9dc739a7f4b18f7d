// Stand-in for Intercom's Android SDK (io.intercom.android:intercom-sdk), the support chat, whose
// dependencies the registry does not serve. The members the app calls: client(), logEvent and
// displayMessenger. Nothing is sent anywhere: events are recorded in `loggedEvents`, and
// displayMessenger "opens" the chat by counting in `messengerOpened`, which tests read.
package io.intercom.android.sdk

class Intercom private constructor() {

    /** Events logged through the client, name and properties, in order. */
    val loggedEvents = java.util.concurrent.CopyOnWriteArrayList<Pair<String, Map<String, *>?>>()

    /** How many times the support chat was opened. */
    @Volatile
    var messengerOpened = 0
        private set

    fun logEvent(name: String, metaData: Map<String, *>?) {
        loggedEvents += name to metaData
    }

    fun logEvent(name: String) = logEvent(name, null)

    fun displayMessenger() {
        messengerOpened++
    }

    companion object {
        private val instance = Intercom()

        @JvmStatic
        fun client(): Intercom = instance
    }
}
