/*
 * Shows a single web page in a WebView and links two browser actions to Android: file inputs and
 * link navigation. When the page asks for a file, MyWebChromeClient stores the callback and starts
 * a picker, and onActivityResult answers that callback with the chosen Uris. Link clicks pass
 * through MyWebViewClient, which hands the URL to the system DownloadManager instead of letting
 * the WebView open it. The only shared state is the pending callback and params pair: the chrome
 * client writes it and onActivityResult clears it.
 */
package com.lanmeza.ai.chatgpt.activities

import android.app.Activity
import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.util.Log
import android.webkit.URLUtil
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.appcompat.app.AppCompatActivity

import com.lanmeza.ai.chatgpt.R

class TinyMCEActivity : AppCompatActivity() {

    /**
     * Passed to startActivityForResult by the chrome client and checked again in onActivityResult
     * to match the picker with its result.
     */
    private val FILE_UPLOAD_REQUEST_CODE = 1000
    /**
     * Holds the WebView's pending file-chooser callback from onShowFileChooser until
     * onActivityResult. It is answered once and then cleared.
     */
    private var mFilePathCallback: ValueCallback<Array<Uri>>? = null
    /**
     * Kept for the same span as the callback, and cleared together with it in onActivityResult.
     */
    private var mFileChooserParams: WebChromeClient.FileChooserParams? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tinymce)

        // Settings and clients are set before loadUrl, so the first page already runs with
        // JavaScript enabled and these clients in place.
        val webView = findViewById<WebView>(R.id.wp_web_view)
        val webSettings = webView.settings
        webSettings.javaScriptEnabled = true // If your web content requires JavaScript
        webSettings.allowFileAccess = true // Optional, allows file access
        webSettings.allowContentAccess = true

        // Set the custom WebChromeClient
        webView.webChromeClient = MyWebChromeClient()
        // Routes navigation through MyWebViewClient, so link clicks become downloads rather than
        // page loads.
        webView.webViewClient = MyWebViewClient()
        webView.setDownloadListener { url, userAgent, contentDisposition, mimetype, contentLength ->
            Log.d("WebViewLog", "mimetype")
        }
        // Load the URL
        webView.loadUrl("https://web.example/ai-speech-text")
    }

    /**
     * Runs after the picker started by MyWebChromeClient closes. The stored callback must be
     * answered exactly once, because the WebView waits for that answer before it offers another
     * chooser.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Another request code or a cancelled picker answers with null, which tells the WebView no
        // file was chosen.
        if (requestCode == FILE_UPLOAD_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // Stays null when the result carries no data at all, so the callback then receives
            // null, the same as a cancel.
            var results: Array<Uri>? = null
            val clipData = data?.clipData
            // Multi-select results arrive in clipData; for example, three picked files give an
            // array of three Uris.
            if (data != null && clipData != null) {
                val items = clipData.itemCount
                results = Array(items) { i -> clipData.getItemAt(i).uri }
            }
            // Falls back to data.data only when clipData was absent, so a single pick yields a
            // one-element array.
            if (results == null && data != null) {
                // Handle single file selection.
                data.data?.let {
                    results = arrayOf(it)
                }
            }
            // Null here means the picker returned OK but no Uri could be read from its result.
            mFilePathCallback?.onReceiveValue(results)
        } else {
            mFilePathCallback?.onReceiveValue(null)
        }
        // Cleared after every result so a later activity result cannot reach a stale callback.
        mFilePathCallback = null
        mFileChooserParams = null
    }


    /**
     * An inner class, so it can write the activity's callback fields and call the activity's
     * startActivityForResult.
     */
    inner class MyWebChromeClient : WebChromeClient() {
        override fun onShowFileChooser(
            webView: WebView?,
            filePathCallback: ValueCallback<Array<Uri>>?,
            fileChooserParams: FileChooserParams?
        ): Boolean {
            // Stored before launching the picker so onActivityResult can answer it.
            mFilePathCallback = filePathCallback
            mFileChooserParams = fileChooserParams

            // The chooser intent is widened to any openable file, whatever types the page asked
            // for.
            val intent = fileChooserParams?.createIntent()
            intent?.addCategory(Intent.CATEGORY_OPENABLE)
            intent?.type = "*/*" // you can specify the specific file type if needed

            // The launch goes through the activity, so the result arrives in this activity's
            // onActivityResult.
            startActivityForResult(intent!!, FILE_UPLOAD_REQUEST_CODE)
            // Returning true tells the WebView that this client will deliver the result through
            // the callback.
            return true
        }
    }


    /**
     * An inner class, so downloadFile can reach the activity's getSystemService.
     */
    inner class MyWebViewClient : WebViewClient() {
        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
            Log.d("WebViewLog", "URL")
            val url = request?.url.toString()
            // A matching URL is handed to DownloadManager and true is returned, so the WebView
            // does not navigate to it.
            if (isDownloadLink(url)) {
                downloadFile(url)
                return true  // URL handling is done
            }
            return super.shouldOverrideUrlLoading(view, request)
        }

        // Every URL is treated as a download link
        private fun isDownloadLink(url: String): Boolean {
            return true
        }

        private fun downloadFile(url: String) {
            // Saves to the public Downloads folder under the file name the URL gives, over Wi-Fi
            // or mobile data, and keeps the notification after completion.
            val request = DownloadManager.Request(Uri.parse(url))
                .setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI or DownloadManager.Request.NETWORK_MOBILE)
                .setTitle("File Download")
                .setDescription("Downloading")
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, URLUtil.guessFileName(url, null, null))

            // DownloadManager runs the transfer in a system service, so the download continues
            // after this activity closes.
            val downloadManager =
                getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
            downloadManager.enqueue(request)
        }
    }
}
