/*
 * Sends app analytics events and maps product ids to prices. track passes each event to
 * AnalyticsClient and sends a copy named with an "android_" prefix. It also sends the event to
 * Intercom when asked, then logs it. logEvent takes a name that already has the prefix and strips
 * it for the client.
 */
package app.analytics

import android.util.Log
import io.intercom.android.sdk.Intercom
import org.json.JSONObject

object AnalyticsManager {
    @JvmField
    val instance = this

    @JvmStatic
    fun getPrice(prodId: String): Double {
        // An unknown product id returns 0.0 instead of failing.
        return when (prodId) {
            "com.speechify.6999.annualsub" -> {
                69.99
            }
            "com.speechify.10779.android" -> {
                107.79
            }
            "com.speechify.14000.android" -> {
                139.99
            }
            else -> 0.0
        }
    }

    @JvmStatic
    @JvmOverloads
    fun track(eventName : String, properties: Map<String, Any> = emptyMap(), trackAttribution : Boolean = false) {
        // The client gets the bare name and the platform copy the prefixed one, so track("open")
        // sends "open" and "android_open".
        AnalyticsClient.create(eventName = eventName, properties = properties).send(platformEventName = "android_$eventName", properties = JSONObject(properties))
        if(trackAttribution){
           Intercom.client().logEvent(eventName, properties)
        }
        Log.d("AnalyticsManagerLogging", "track: eventName: $eventName, properties : $properties ")
    }

    /** The served Amplitude client the app's events go to (callers' `AnalyticsManager.getInstance()`). */
    @JvmStatic
    fun getInstance(): com.amplitude.api.AmplitudeClient = com.amplitude.api.Amplitude.getInstance()

    /** Sends an event whose name already carries the platform prefix ("android_..."), through the same AnalyticsClient as [track]. */
    @JvmStatic
    fun logEvent(eventName: String, properties: Map<String, Any?>) {
        // Null values are removed only for the client map; the JSONObject below is still built
        // from the full map.
        @Suppress("UNCHECKED_CAST")
        val props = properties.filterValues { it != null } as Map<String, Any>
        AnalyticsClient.create(eventName = eventName.removePrefix("android_"), properties = props)
            .send(platformEventName = eventName, properties = JSONObject(properties))
    }
}
