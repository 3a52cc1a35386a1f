/*
 * Shows the URL given to newInstance in a WebView with JavaScript and DOM storage turned on. The
 * URL travels in the arguments bundle, so it survives recreation of the fragment.
 */
package io.ckl.webview

import android.annotation.SuppressLint
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebViewClient

import kotlinx.android.synthetic.main.fragment_web_view.*

/**
 * Shows one URL in a WebView; links open inside it.
 */
class WebViewFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_web_view, container, false)

    @SuppressLint("SetJavaScriptEnabled")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Checkout and store pages need JavaScript and DOM storage.
        webViewContent.settings.javaScriptEnabled = true
        webViewContent.settings.domStorageEnabled = true
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        webViewContent.webViewClient = WebViewClient()
        // Without a url argument, nothing is loaded.
        arguments?.getString(URL)?.let { webViewContent.loadUrl(it) }
    }

    companion object {
        private const val URL = "url"

        fun newInstance(url: String): Fragment = WebViewFragment().apply {
            arguments = Bundle().apply { putString(URL, url) }
        }
    }
}
