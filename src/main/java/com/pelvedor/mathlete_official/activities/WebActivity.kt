/*
 * Loads the page named by the launching intent's webURL extra into a WebView, with JavaScript
 * enabled.
 */
package com.pelvedor.mathlete_official.activities

import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import com.pelvedor.mathlete_official.R

class WebActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web)

        val webView = findViewById<WebView>(R.id.webView)
        webView.settings.javaScriptEnabled = true
        // links open inside the WebView instead of a browser
        webView.webViewClient = WebViewClient()
        // Callers must set webURL: without it the !! throws NullPointerException while the screen
        // is being created.
        webView.loadUrl(intent.getStringExtra("webURL")!!)
    }
}
