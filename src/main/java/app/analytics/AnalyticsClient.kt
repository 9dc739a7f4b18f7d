package app.analytics

import com.amplitude.api.Amplitude
import org.json.JSONObject

/**
 * The Amplitude wrapper AnalyticsManager.track sends through: one event, sent to the served
 * Amplitude client under its platform name ("android_" + name).
 */
class AnalyticsClient private constructor(val eventName: String, val properties: Map<String, Any>) {

    fun send(platformEventName: String, properties: JSONObject) {
        Amplitude.getInstance().logEvent(platformEventName, properties)
    }

    companion object {
        fun create(eventName: String, properties: Map<String, Any>): AnalyticsClient =
            AnalyticsClient(eventName, properties)
    }
}
