package app.analytics

import com.amplitude.api.Amplitude
import org.json.JSONObject

/**
 * The event AnalyticsManager.track builds: sent to Amplitude under its platform name
 * ("android_" + name).
 */
class AnalyticsClient private constructor(val eventName: String, val properties: Map<String, Any>) {

    fun send(platformEventName: String, properties: JSONObject) {
        Amplitude.getInstance().logEvent(platformEventName, properties)
    }

    companion object {
        fun create(eventName: String, properties: Map<String, Any>) = AnalyticsClient(eventName, properties)
    }
}
