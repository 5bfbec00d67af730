/*
 * Builds a login URL from the path after the site root and the shared session token, queues it to
 * load in the WebView, and returns it.
 */
package com.lanmeza.ai.chatgpt.webservices.login

import android.util.Log
import android.webkit.WebView
import com.lanmeza.ai.chatgpt.utils.SessionState

class WebViewLoginToken {
    fun requestUrl(view:WebView?, url: String): String {

        val ref = extractPathFromUrl(url)
        val fullUrl = "https://ai-chat.example/login" + "?ref=${ref.orEmpty()}&token=${SessionState.getInstance().token}"
        view?.post {
            view?.loadUrl(fullUrl)
        }
        // The session token is kept out of the log
        Log.d("App-RequestUrl", fullUrl.substringBefore("&token="))
        return fullUrl
    }
    private fun extractPathFromUrl(url: String): String? {
        val urlWithoutScheme = url.removePrefix("https://ai-chat.example/")

        // A url equal to the site root gives null, which the caller turns into an empty ref.
        return if (urlWithoutScheme.isNotEmpty()) {
            urlWithoutScheme
        } else {
            null
        }
    }

}
