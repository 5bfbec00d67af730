/*
 * Shows a web page in a WebView whose page and chrome clients are built from the "bundle" intent
 * extra, with a title taken from the same bundle. Both the on-screen back arrow and the system
 * back key go through back(). It steps back in the page history before leaving the activity.
 * Activity results are handed on to the chrome client.
 */
package com.lanmeza.ai.chatgpt.template

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.webkit.WebView

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout

import com.lanmeza.ai.chatgpt.R
import com.lanmeza.ai.chatgpt.activities.AiBuilderActivity
import com.lanmeza.ai.chatgpt.utils.MyWebChromeClient
import com.lanmeza.ai.chatgpt.utils.MyWebViewClient

class WebViewActivity : AiBuilderActivity(), View.OnClickListener {
    override fun setLayoutView(): Int {
        return R.layout.activity_web_view
    }

    override fun initialize(savedInstanceState: Bundle?) {
        // Cleared first so that a missing bundle leaves the title blank.
        findViewById<AppCompatTextView>(R.id.web_view_title_text_view).text = ""
        val bundle: Bundle? = intent.getBundleExtra("bundle")
        if (bundle != null) {
            val template: String? = bundle.getString("template")
            // Without a "template" string, no clients are installed.
            if (template != null) {
                findViewById<WebView>(R.id.web_view).webViewClient = MyWebViewClient(
                    this,
                    template,findViewById<WebView>(R.id.web_view),
                    findViewById(R.id.tc_web_view_progress_indicator),
                    )

                findViewById<WebView>(R.id.web_view).webChromeClient = MyWebChromeClient(this)
            }
            val title: String? = bundle.getString("web_view_title")
            findViewById<AppCompatTextView>(R.id.web_view_title_text_view).text = title
            // equals on a null String? returns false, so the top bar stays as laid out unless the
            // title is exactly "Membership Plan".
            if (title.equals("Membership Plan")) {
                findViewById<ConstraintLayout>(R.id.web_view_top_action_bar).visibility = View.VISIBLE
            }
        }
        findViewById<AppCompatImageView>(R.id.web_view_back_image_view)
            .setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        if (v?.id == R.id.web_view_back_image_view) {
            back()
        }
    }

    override fun onBackPressed() {
        back()
    }

    fun back() {
        // Pages visited inside the WebView are unwound one at a time; only when no history is left
        // does back go to the dispatcher.
        if (findViewById<WebView>(R.id.web_view)?.canGoBack()!!) {
            findViewById<WebView>(R.id.web_view)?.goBack()
        } else {
            super.getOnBackPressedDispatcher().onBackPressed()
        }
    }

    /**
     * Passes the result on to the chrome client set in initialize.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        (findViewById<WebView>(R.id.web_view)
            .webChromeClient as MyWebChromeClient).onActivityResult(
            requestCode,
            resultCode,
            data,
        )
    }
}
