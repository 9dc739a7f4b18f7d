/*
 * Holds the web-import screen's shared LiveData state and turns a typed or shared URL into the
 * value of currentUrl. loadWebPage strips AMP wrappers, adds an https scheme when none is given,
 * drops a URL equal to the current one, logs an analytics event and only then sets currentUrl, so
 * each distinct URL is published once.
 */
package com.belmerix.speechify2.screens.zenveZo

import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.billing.SingleLiveEvent
import com.belmerix.speechify2.models.ZenveZoOutput
import app.localdb.PendingRecordDao
import app.localdb.PendingRecordZenveZoDao
import org.json.JSONObject
import app.analytics.AnalyticsManager
import java.net.URI
import java.util.regex.Pattern

class ZenveZoViewModel(
    // read by saveZenveZo (zenvezo.bridge). The drip manager (app.analytics.DripManager, issue
    // 11's, not yet in the build) that ObserverDispatcher's kind 10 reads comes back with it.
    val pendingRecordDao: PendingRecordDao,
    val pendingRecordZenveZoDao: PendingRecordZenveZoDao,
): ViewModel() {

    private object TextCleaner : (String) -> String {
        /**
         * The first pattern deletes lines holding only spaces or tabs, the second folds a newline
         * plus any following whitespace, newlines included, into one newline: "a\n  \n   b"
         * becomes "a\n   b", then "a\nb".
         */
        override fun invoke(source: String): String {
            // remove blank lines from the text
            val blankLinesRemoved = Pattern.compile("(?m)^[ \t]*\r?\n").matcher(source)
                .replaceAll("")
            // collapse a new line followed by whitespace into a single new line
            return Pattern.compile("\n\\s+").matcher(blankLinesRemoved).replaceAll("\n")
        }
    }

    /** Read by LinkPreviewContentHandler. */
    val textCleaner: (String) -> String = TextCleaner

    val currentUrl = MutableLiveData<String>()
    val zenveZoOutput = MutableLiveData<ZenveZoOutput>()
    val previewText = MutableLiveData<String>()
    val previewTitle = MutableLiveData<String>()
    val doneEvent = MutableLiveData<String>()
    val contentReady = SingleLiveEvent<Boolean>()
    val savedRecordId = SingleLiveEvent<Long>()
    val pageFavicon = MutableLiveData<String>()

    fun loadWebPage(rawUrl: String) {
        if(rawUrl.isBlank()) return

        val url = when {
            rawUrl.contains("google.com/amp/s") -> rawUrl.replace("www.google.com/amp/s/","").replace("/platform/amp", "")
            rawUrl.endsWith("/amp") -> rawUrl.dropLast(4)
            else -> rawUrl
        }

        try {
            var uri = URI(url)
            if (uri.scheme == null) {
                uri = URI("https://$uri")
            }
            if (uri.toString() == currentUrl.value) {
                return
            }

            val eventName = "web_import_page_loading_started"
            val properties = mapOf("domain" to uri.host, "url" to uri.toString(), "originalUrl" to rawUrl)
            AnalyticsManager.getInstance().logEvent("android_$eventName", JSONObject(properties))
            Log.d("AnalyticsManagerLogging", "track: eventName: $eventName, properties : $properties ")

            currentUrl.value = uri.toString()
        } catch (e: Exception) {
            return
        }
    }
}
