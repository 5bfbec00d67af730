/*
 * Shows a web page whose address and title arrive in the intent's "bundle" extra. initialize sets
 * up the web view with MyBrowser and a chrome client, stores the session as a cookie for that
 * address, loads it, and passes the address to WebViewLoginToken. MyBrowser keeps every navigation
 * inside the view, hides the view behind a progress indicator while a page loads, and afterwards
 * runs script that hides page parts such as the header, footer and sidebar. back() is shared by
 * the back image click and the system back key, and steps through page history before leaving.
 */
package com.lanmeza.ai.chatgpt.login

import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.webkit.CookieManager
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.appcompat.widget.AppCompatTextView

import com.lanmeza.ai.chatgpt.R
import com.lanmeza.ai.chatgpt.activities.AiBuilderActivity
import com.lanmeza.ai.chatgpt.utils.MySession
import com.lanmeza.ai.chatgpt.utils.MyWebChromeClient
import com.lanmeza.ai.chatgpt.webservices.login.WebViewLoginToken

import org.json.JSONObject

class TermsAndConditionWebView : AiBuilderActivity(), View.OnClickListener {

    override fun setLayoutView(): Int {
        return R.layout.activity_terms_condition
    }

    override fun initialize(savedInstanceState: Bundle?) {
        // The title is cleared first so no stale text shows when the bundle is absent; it is set
        // again only when a bundle exists.
        findViewById<AppCompatTextView>(R.id.terms_condition_title_text_view).text = ""

        findViewById<WebView>(R.id.terms_condition_web_view).webViewClient = MyBrowser()
        findViewById<WebView>(R.id.terms_condition_web_view).webChromeClient = MyWebChromeClient(this)
        findViewById<WebView>(R.id.terms_condition_web_view).settings.loadsImagesAutomatically = true
        findViewById<WebView>(R.id.terms_condition_web_view).settings.javaScriptEnabled = true
        findViewById<WebView>(R.id.terms_condition_web_view).scrollBarStyle = WebView.SCROLLBARS_INSIDE_OVERLAY

        // The indicator shows before any load and is hidden only in onPageFinished, so without a
        // bundle or address it stays visible.
        findViewById<View>(R.id.tc_web_view_progress_indicator).visibility = View.VISIBLE

        val bundle = intent.getBundleExtra("bundle")
        if (bundle != null) {
            val url = bundle.getString("terms_condition_url")

            if (url != null) {
                // Hand the current session to the page as a cookie before loading it
                val session: JSONObject? = MySession().getSessionData()
                val cookieManager = CookieManager.getInstance()
                // The cookie is set before loadUrl so the first request carries it; a null session
                // becomes the text "null" through the string template.
                cookieManager.setCookie(url, "session=$session")
                findViewById<WebView>(R.id.terms_condition_web_view).loadUrl(url)

                WebViewLoginToken().requestUrl(findViewById(R.id.web_view_fragment), url)

            }

            findViewById<AppCompatTextView>(R.id.terms_condition_title_text_view).text = bundle.getString("terms_condition_title")
        }
    }

    /**
     * Only the back image's id is handled; any other view id, or a null view, does nothing.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.terms_condition_back_image_view -> {
                back()
            }
        }
    }

    override fun onBackPressed() {
        back()
    }

    private inner class MyBrowser : WebViewClient() {
        /**
         * Loading the address into the same view and returning true keeps followed links inside
         * this screen.
         */
        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
            view?.loadUrl(request?.url.toString())
            return true
        }

        /**
         * The view stays invisible while loading so the page is not seen before the script hides
         * its parts.
         */
        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            findViewById<View>(R.id.tc_web_view_progress_indicator)?.visibility = View.VISIBLE
            view?.visibility = View.INVISIBLE

            super.onPageStarted(view, url, favicon)
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            // Each hide has its own try block so a missing element does not stop the rest; class
            // lookups hide only the first match, and the null callback means the result is not
            // awaited.
            view?.evaluateJavascript("""
                try {
                    // Hide header
                    document.getElementById("header").style.display = "none"
                } catch (e) {}
                try {
                    // Hide footer
                    document.getElementById("footer").style.display = "none"
                } catch (e) {}
                try {
                    // Hide titlebar
                    document.getElementById("titlebar").style.display = "none"
                } catch (e) {}
                try {
                    // Hide sidebar
                    document.getElementsByClassName("dashboard-sidebar")[0].style.display = "none"
                } catch (e) {}
                try {
                    // Hide small-footer
                    document.getElementsByClassName("small-footer margin-top-15")[0].style.display = "none"
                } catch (e) {}
                try {
                    document.getElementsByClassName("dashboard-footer-spacer")[0].style.display = "none"
                } catch (e) {}
                try {
                    document.getElementById("breadcrumbs").style.display = "none"
                } catch (e) {}
            """.trimIndent(), null)

            // The view is revealed right after the script is dispatched, not after it finishes.
            findViewById<View>(R.id.tc_web_view_progress_indicator)?.visibility = View.GONE
            view?.visibility = View.VISIBLE
            super.onPageFinished(view, url)
        }
    }

    /**
     * When the web view has history, one page is popped; otherwise the press is handed to the
     * activity's back dispatcher.
     */
    fun back() {
        if (findViewById<WebView>(R.id.terms_condition_web_view)!!.canGoBack()) {
            findViewById<WebView>(R.id.terms_condition_web_view)?.goBack()
        } else {
            super.getOnBackPressedDispatcher().onBackPressed()
        }
    }
}
