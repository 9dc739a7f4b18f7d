package analytics

/**
 * Another name for app.analytics.AnalyticsManager, which the app's callers now import: it hands
 * both calls to that one (events whose name is already prefixed, "android_...", and the Amplitude
 * client).
 */
object AnalyticsManager {
    @JvmStatic
    fun getInstance() = app.analytics.AnalyticsManager.getInstance()

    @JvmStatic
    fun logEvent(eventName: String, properties: Map<String, Any?>) =
        app.analytics.AnalyticsManager.logEvent(eventName, properties)
}
