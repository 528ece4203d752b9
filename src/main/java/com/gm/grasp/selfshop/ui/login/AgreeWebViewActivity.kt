/*
 * Shows a full-screen WebView that loads the page named by the "url" intent extra; a missing extra
 * is passed as an empty string.
 */
package com.gm.grasp.selfshop.ui.login

import android.os.Bundle
import android.webkit.WebView
import com.gm.grasp.selfshop.base.BaseActivity

class AgreeWebViewActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val webView = WebView(this)
        setContentView(webView)
        webView.loadUrl(intent.getStringExtra("url") ?: "")
    }
}
