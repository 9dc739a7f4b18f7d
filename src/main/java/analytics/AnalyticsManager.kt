package analytics

import app.analytics.AnalyticsClient
import com.amplitude.api.Amplitude
import org.json.JSONObject

/**
 * The name the workers import for app.analytics.AnalyticsManager: events whose name is already
 * prefixed ("android_...") go through the same AnalyticsClient, to the served Amplitude client.
 */
object AnalyticsManager {
    @JvmStatic
    fun getInstance() = Amplitude.getInstance()

    @JvmStatic
    fun logEvent(eventName: String, properties: Map<String, Any?>) {
        @Suppress("UNCHECKED_CAST")
        val props = properties.filterValues { it != null } as Map<String, Any>
        AnalyticsClient.create(eventName = eventName.removePrefix("android_"), properties = props)
            .send(platformEventName = eventName, properties = JSONObject(properties))
    }
}
