// Stand-in for io.intercom.android.sdk.Intercom (Intercom's Android SDK, not served: its
// dependencies are not in the registry). Only the members the app calls: the client and logEvent,
// which records the event in memory (the support chat's event log).
package io.intercom.android.sdk

class Intercom private constructor() {

    /** Events logged through this client, oldest first: (name, metadata). */
    val loggedEvents: MutableList<Pair<String, Map<String, *>>> = mutableListOf()

    fun logEvent(name: String) = logEvent(name, emptyMap<String, Any>())

    fun logEvent(name: String, metaData: Map<String, *>) {
        synchronized(loggedEvents) { loggedEvents.add(name to HashMap(metaData)) }
    }

    companion object {
        private val client = Intercom()

        @JvmStatic
        fun client(): Intercom = client
    }
}
