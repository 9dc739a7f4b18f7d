/*
 * Receives calls from page JavaScript. fetchTexts parses a JSON string with Gson into a
 * ZenveZoOutput and hands it to the listener, while log writes its payload to the debug log.
 */
package zenvezo.bridge

import android.util.Log
import android.webkit.JavascriptInterface
import com.belmerix.speechify2.models.ZenveZoOutput
import com.google.gson.Gson

class JavascriptBridge(private val listener: ContentListener) {

  @JavascriptInterface
  fun fetchTexts(textsToRead: String) {
    val parsedResult = Gson().fromJson(textsToRead, ZenveZoOutput::class.java)
    listener.onContentReady(parsedResult)
  }

  @JavascriptInterface
  fun log(payload: String) {
    Log.d("CustomJavascriptInterface", payload)
  }

  interface ContentListener {
    fun onContentReady(output: ZenveZoOutput?)
  }
}
