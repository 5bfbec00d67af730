/*
 * Shows a web account page inside the app, with a title bar and a back control. Subclasses change
 * only pageUrl and pageTitle. initialize wires up the shared web clients and gives MyWebViewClient
 * the URL. Back presses and file-chooser results are routed through the WebView and its chrome
 * client.
 */
package com.lanmeza.ai.chatgpt.login

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.webkit.WebView

import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout

import com.lanmeza.ai.chatgpt.R
import com.lanmeza.ai.chatgpt.activities.AiBuilderActivity
import com.lanmeza.ai.chatgpt.utils.LanguagePack
import com.lanmeza.ai.chatgpt.utils.MyWebChromeClient
import com.lanmeza.ai.chatgpt.utils.MyWebViewClient

/**
 * The web app's account dashboard, loaded with the session cookie as WebViewActivity loads its
 * pages. Back goes through the page history first.
 */
open class AccountDashboardWebView : AiBuilderActivity(), View.OnClickListener {

    /**
     * Open so AccountSettingsWebView can point the same screen at another page. It is first read
     * in initialize, after construction, so the override is already in place.
     */
    open val pageUrl = "https://ai-builder.example/dashboard"
    open val pageTitle = R.string.account_dashboard

    override fun setLayoutView(): Int = R.layout.activity_web_view

    override fun initialize(savedInstanceState: Bundle?) {
        val webView = findViewById<WebView>(R.id.web_view)
        webView.webViewClient = MyWebViewClient(this, pageUrl, webView, findViewById(R.id.tc_web_view_progress_indicator))
        webView.webChromeClient = MyWebChromeClient(this)
        findViewById<ConstraintLayout>(R.id.web_view_top_action_bar).visibility = View.VISIBLE
        // The title resource is read first and then passed through LanguagePack.getString before
        // it is shown.
        findViewById<AppCompatTextView>(R.id.web_view_title_text_view).text = LanguagePack.getString(getString(pageTitle))
        findViewById<View>(R.id.web_view_back_image_view).setOnClickListener(this)
    }

    override fun onClick(view: View?) {
        if (view?.id == R.id.web_view_back_image_view) onBackPressed()
    }

    override fun onBackPressed() {
        val webView = findViewById<WebView>(R.id.web_view)
        // Goes back through the page history while there is any, and leaves the screen only from
        // the first page.
        if (webView.canGoBack()) webView.goBack() else super.onBackPressed()
    }

    /**
     * Forwards picker results to the chrome client. The cast holds because initialize always
     * installs a MyWebChromeClient on this WebView.
     */
    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        (findViewById<WebView>(R.id.web_view).webChromeClient as MyWebChromeClient)
            .onActivityResult(requestCode, resultCode, data)
    }
}
