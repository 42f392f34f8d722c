package com.x9453.vpn.ui.plan

import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * Keeps the payment page's links inside the web view instead of opening a browser.
 */
class WebViewClientImpl : WebViewClient() {

    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
        view.loadUrl(url)
        return true
    }
}
