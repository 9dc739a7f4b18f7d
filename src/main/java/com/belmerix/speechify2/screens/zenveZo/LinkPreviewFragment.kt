package com.belmerix.speechify2.screens.zenveZo

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import com.belmerix.speechify2.databinding.FragmentLinkPreviewBinding
import com.belmerix.speechify2.models.ZenveZoOutput
import zenvezo.bridge.JavascriptBridge
import zenvezo.bridge.LinkPreviewContentHandler

/**
 * Loads the page to import in a WebView; once it has loaded, the script asset [SCRIPT_ASSET]
 * collects its text and calls the JavascriptBridge (named [BRIDGE_NAME] in the page), whose
 * LinkPreviewContentHandler fills the view model. The page is the address passed in (EXTRA_TEXT) or
 * one typed in the address field (Go).
 */
class LinkPreviewFragment : Fragment() {

    companion object {
        const val DEFAULT_FLAGS = 0
        const val SCRIPT_ASSET = "zenvezo.js"
        const val BRIDGE_NAME = "Android"
    }

    var binding: FragmentLinkPreviewBinding? = null
    val viewModel by activityViewModels<ZenveZoViewModel>()

    /** The page script's calls come on the WebView's JS thread; the handler sets LiveData on main. */
    val bridge = JavascriptBridge(object : JavascriptBridge.ContentListener {
        private val handler = LinkPreviewContentHandler(this@LinkPreviewFragment)
        private val main = Handler(Looper.getMainLooper())
        override fun onContentReady(output: ZenveZoOutput?) {
            main.post { if (isAdded) handler.onContentReady(output) }
        }
    })

    fun loadScript(): String =
        requireContext().assets.open(SCRIPT_ASSET).bufferedReader().use { it.readText() }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = FragmentLinkPreviewBinding.inflate(inflater, container, false)
        this.binding = binding
        return binding.root
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val webView = binding!!.webView
        webView.settings.javaScriptEnabled = true
        webView.addJavascriptInterface(bridge, BRIDGE_NAME)
        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String?) {
                view.evaluateJavascript(loadScript(), null)
            }
        }
        viewModel.currentUrl.observe(viewLifecycleOwner) { url -> webView.loadUrl(url) }
        // a typed address: loadWebPage adds https to one without a scheme and loads nothing for a blank one
        binding!!.goButton.setOnClickListener { viewModel.loadWebPage(binding!!.addressInput.text.toString().trim()) }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }
}
