/*
 * The WebView is built in code and becomes the whole content view. The link lookup runs in a
 * MainScope coroutine, so the title is set and the URL loaded on the main thread. The scope is
 * cancelled in onDestroy, before super, so a lookup still running cannot reach the WebView of a
 * destroyed activity.
 */
package com.jalvetra.linkaive.views.miscellaneous

import android.os.Bundle
import android.view.MenuItem
import android.webkit.WebView
import android.webkit.WebViewClient
import app.session.SlideTransitionActivity
import app.sync.AppUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * In-app page of one link, identified by the "EXTRAS_LINK_ID" extra: the link's URL, read from the
 * database, opens in a WebView, titled with the link's title, or with its URL when it has none.
 */
class WebPageActivity : SlideTransitionActivity(), CoroutineScope by MainScope() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val webView = WebView(this)
        // Pages opened from links inside the page stay in this WebView.
        webView.webViewClient = WebViewClient()
        setContentView(webView)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // Without the extra the id is -1. When the repository returns no link, the coroutine
        // returns early and the page stays blank with the default title.
        val linkId = intent.getLongExtra("EXTRAS_LINK_ID", -1)
        launch {
            val link = AppUtils.getRepository(this@WebPageActivity).getLinkItemFor(linkId) ?: return@launch
            title = link.title.ifEmpty { link.web_url }
            webView.loadUrl(link.web_url)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onDestroy() {
        cancel()
        super.onDestroy()
    }
}
