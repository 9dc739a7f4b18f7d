/*
 * Serves a fixed HTML page from a local HttpServer and opens it in ZenveZoActivity, then drives
 * the link preview by hand. The test calls onPageFinished on the shadow WebViewClient and calls
 * the bridge's fetchTexts with JSON built from the served HTML. The cases check address entry, the
 * edited preview saved as a pending web record, and refusal of a blank title followed by Close.
 * The server starts before each test and stops after it, and url reads the server's port, so url
 * is only valid while the server runs.
 */
package com.belmerix.speechify2.screens.zenveZo

import android.app.Activity
import android.content.Intent
import android.webkit.WebView
import android.widget.Button
import android.widget.EditText
import app.di2.AppComponent
import com.belmerix.speechify2.MainApplication
import com.belmerix.speechify2.R
import com.belmerix.speechify2.models.Record
import com.google.gson.Gson
import com.sun.net.httpserver.HttpServer
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import zenvezo.bridge.JavascriptBridge
import java.net.InetSocketAddress
import java.net.URL

/**
 * A page served from 127.0.0.1 is loaded in the link preview, its text comes back through the
 * JS bridge (called here as the page script would: Robolectric's WebView runs no JavaScript), the
 * title and text are edited in the preview, Done saves a pending web record and Close discards it.
 */
@RunWith(RobolectricTestRunner::class)
class ZenveZoActivityTest {

    private lateinit var server: HttpServer
    /**
     * The last paragraph's inner spaces and line break are served as written; the expected preview
     * text keeps both.
     */
    private val page = """
        <html><head><title>Baking bread</title><link rel="icon" href="/favicon.ico"></head>
        <body><h1>Baking bread</h1><p>Mix flour and water.</p><p>Bake   it
           for an hour.</p></body></html>
    """.trimIndent()

    private val app get() = RuntimeEnvironment.getApplication() as MainApplication
    private val db get() = (app.generatedComponent() as AppComponent).localDatabase.get()
    private val url get() = "http://127.0.0.1:${server.address.port}/article"

    @Before
    fun startServer() {
        // Port 0 lets the system pick any free port, and a backlog of 0 uses the system default.
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/article") { exchange ->
            val bytes = page.toByteArray()
            exchange.responseHeaders.add("Content-Type", "text/html; charset=utf-8")
            // The length is the byte count of the UTF-8 body, which is what sendResponseHeaders
            // expects.
            exchange.sendResponseHeaders(200, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        server.start()
    }

    @After
    fun stopServer() = server.stop(0)

    /** Loads the page, runs the page-finished step and answers as zenvezo.js does for this page. */
    private fun importPage(): ZenveZoActivity {
        val intent = Intent(app, ZenveZoActivity::class.java).putExtra(Intent.EXTRA_TEXT, url)
        val activity = Robolectric.buildActivity(ZenveZoActivity::class.java, intent).setup().get()
        val preview = activity.supportFragmentManager.findFragmentById(R.id.fragmentContainer) as LinkPreviewFragment
        val webView = activity.findViewById<WebView>(R.id.webView)
        val shadow = shadowOf(webView)
        // The activity loads the EXTRA_TEXT address during setup, with no click.
        assertEquals(url, shadow.lastLoadedUrl)
        assertEquals(url, activity.getViewModel().currentUrl.value)

        // the script asset is there and is run once the page has loaded
        val script = preview.loadScript()
        assertTrue(script.contains("Android.fetchTexts"))
        // The shadow WebView does not call its client itself, so the test invokes onPageFinished.
        // The preview is then expected to evaluate exactly the loaded script.
        shadow.webViewClient.onPageFinished(webView, url)
        assertEquals(script, shadow.lastEvaluatedJavascript)

        // the served page, read the way the script reads it (headings and paragraphs, title, icon)
        val html = URL(url).readText()
        // The backreference \1 makes each match close with its own tag, and DOT_MATCHES_ALL lets
        // the last paragraph span its line break. For this page the result is three blocks: the
        // heading and two paragraphs.
        val blocks = Regex("<(h1|p)>(.*?)</\\1>", RegexOption.DOT_MATCHES_ALL).findAll(html).map { it.groupValues[2] }.toList()
        val title = Regex("<title>(.*?)</title>").find(html)!!.groupValues[1]
        // Gson builds the object the script hands to the bridge, with data, title and favicon
        // keys.
        val json = Gson().toJson(mapOf("data" to blocks, "title" to title, "favicon" to "$url/favicon.ico"))
        val bridge = shadow.getJavascriptInterface(LinkPreviewFragment.BRIDGE_NAME) as JavascriptBridge
        // fetchTexts runs on its own thread, as a WebView calls a JavaScript interface off the
        // main thread. join waits for it, and idling the main looper then runs whatever it posted.
        val jsThread = Thread { bridge.fetchTexts(json) }
        jsThread.start(); jsThread.join()
        ShadowLooper.idleMainLooper()
        return activity
    }

    @Test
    fun theAddressTypedInItsFieldIsLoaded() {
        // the chooser's Web page button passes no address
        val activity = Robolectric.buildActivity(ZenveZoActivity::class.java, Intent(app, ZenveZoActivity::class.java)).setup().get()
        val webView = shadowOf(activity.findViewById<WebView>(R.id.webView))
        val address = activity.findViewById<EditText>(R.id.addressInput)
        val go = activity.findViewById<Button>(R.id.goButton)
        // a blank address loads nothing
        address.setText("  ")
        go.performClick()
        ShadowLooper.idleMainLooper()
        // lastLoadedUrl stays null because the blank address is ignored.
        assertEquals(null, webView.lastLoadedUrl)
        address.setText(url)
        go.performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(url, webView.lastLoadedUrl)
        // one typed without a scheme gets https and keeps its query and fragment (the shadow web view fetches nothing)
        address.setText("example.com/article?id=7#part")
        go.performClick()
        ShadowLooper.idleMainLooper()
        // Only the scheme is added; path, query and fragment pass through unchanged.
        assertEquals("https://example.com/article?id=7#part", webView.lastLoadedUrl)
    }

    @Test
    fun loadedPageIsEditedAndSavedAsPendingWebRecord() {
        val activity = importPage()
        val title = activity.findViewById<EditText>(R.id.previewTitle)
        val text = activity.findViewById<EditText>(R.id.previewText)
        assertEquals("Baking bread", title.text.toString())
        // Blocks are joined with blank lines, and the last paragraph's inner newline and spaces
        // survive.
        assertEquals("Baking bread\n\nMix flour and water.\n\nBake   it\nfor an hour.", text.text.toString())

        title.setText("Bread")
        text.setText("Mix flour and water. Bake it.")
        activity.findViewById<Button>(R.id.doneButton).performClick()
        // Saving is asynchronous, so the test idles the main looper in 20 ms steps, for up to 8 s,
        // until the activity finishes.
        val end = System.currentTimeMillis() + 8000
        while (!activity.isFinishing && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(); Thread.sleep(20)
        }
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        val uid = shadowOf(activity).resultIntent.getLongExtra("recordId", 0)
        val pending = runBlocking { db.getPendingRecordItemsDao().getById(uid) }!!
        assertEquals(Record.Type.WEB, pending.pendingRecord.recordType)
        val web = pending.zenveZoRecord!!
        assertEquals("Bread", web.title)
        assertEquals("Mix flour and water. Bake it.", web.text)
        assertEquals(url, web.url)
        // The favicon address from the bridge JSON becomes the record's previewUrl.
        assertEquals("$url/favicon.ico", web.previewUrl)
    }

    @Test
    fun emptyTitleIsRefusedAndCloseDiscardsTheImport() {
        val activity = importPage()
        activity.findViewById<EditText>(R.id.previewTitle).setText(" ")
        activity.findViewById<Button>(R.id.doneButton).performClick()
        ShadowLooper.idleMainLooper()
        // The refusal message arrives through doneEvent, not through an error event.
        assertEquals("Please add a title to this document.", activity.getViewModel().doneEvent.value)
        assertFalse(activity.isFinishing)

        activity.findViewById<Button>(R.id.closeButton).performClick()
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).resultCode)
        // Close leaves no pending row, as read directly from the database.
        assertEquals(0, runBlocking { db.getPendingRecordItemsDao().count() ?: 0 })
    }
}
