package analytics

import com.amplitude.api.Amplitude
import org.json.JSONObject

/** Sends an event (name already prefixed) to Amplitude, as the workers and screens call it. */
object AnalyticsManager {
    @JvmStatic
    fun getInstance() = Amplitude.getInstance()

    @JvmStatic
    fun logEvent(eventName: String, properties: Map<String, Any?>) {
        Amplitude.getInstance().logEvent(eventName, JSONObject(properties))
    }
}
