/*
 * Robolectric tests for the app's WebView screens: the dashboard's speech tab, the TinyMCE editor,
 * WebViewActivity and the terms screen. Each test builds or reaches a screen, then drives its
 * WebView through the Robolectric shadow, checking the loaded URL, cookies, file chooser, URL
 * overrides, download listener and back-press history. chooseFiles and checkFileChooser replay the
 * same three chooser outcomes against any screen: several files, one file and cancel. They read
 * what the page's ValueCallback receives. The back tests push two history entries, so the first
 * back press must go back in the page and the second must leave the screen.
 */
package com.lanmeza.ai.chatgpt

import android.app.Activity
import android.app.DownloadManager
import android.app.Notification
import android.app.NotificationManager
import android.content.ClipData
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.view.View
import android.webkit.CookieManager
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView

import backend.AppHost

import com.lanmeza.ai.chatgpt.activities.TinyMCEActivity
import com.lanmeza.ai.chatgpt.login.TermsAndConditionWebView
import com.lanmeza.ai.chatgpt.template.WebViewActivity
import com.lanmeza.ai.chatgpt.utils.SessionState

import java.io.File
import java.net.URLEncoder

import org.apache.poi.xwpf.usermodel.XWPFDocument
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment

class WebPagesTest : AppTestBase() {

    /**
     * Asks for several files of any type, with no title and no filename hint.
     */
    private val chooserParams = object : WebChromeClient.FileChooserParams() {
        override fun getMode() = MODE_OPEN_MULTIPLE
        override fun getAcceptTypes() = arrayOf("*/*")
        override fun isCaptureEnabled() = false
        override fun getTitle() = null
        override fun getFilenameHint() = null
        override fun createIntent() = Intent(Intent.ACTION_GET_CONTENT)
    }

    /**
     * Looks like a main-frame GET made by a user gesture, as a tapped link would be.
     */
    private fun request(url: String) = object : WebResourceRequest {
        override fun getUrl() = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    /**
     * Asks for files through the page's chrome client and answers with the given result; returns
     * what the page receives.
     */
    private fun chooseFiles(activity: Activity, webView: WebView, resultCode: Int, data: Intent?): List<Uri>? {
        // Starts as an empty list, not null. A null result therefore proves the page was called
        // back with null, while an untouched empty list fails every check in checkFileChooser.
        var received: List<Uri>? = listOf()
        webView.webChromeClient!!.onShowFileChooser(webView, ValueCallback { received = it?.toList() }, chooserParams)
        // The chooser must be started for a result. nextStartedActivityForResult removes it, so
        // each call sees its own intent.
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, started.intent.action)
        // receiveResult hands the result to the activity's result handling, which is what finally
        // calls the callback.
        shadowOf(activity).receiveResult(started.intent, resultCode, data)
        return received
    }

    private fun checkFileChooser(activity: Activity, webView: WebView) {
        val a = Uri.parse("content://media/1")
        val b = Uri.parse("content://media/2")
        // Two picks arrive as ClipData items, one pick arrives as the intent's data, and a cancel
        // arrives as null. Every screen must handle all three shapes.
        val several = Intent().apply { clipData = ClipData.newRawUri("", a).apply { addItem(ClipData.Item(b)) } }
        assertEquals(listOf(a, b), chooseFiles(activity, webView, Activity.RESULT_OK, several))
        assertEquals(listOf(a), chooseFiles(activity, webView, Activity.RESULT_OK, Intent().setData(a)))
        assertNull(chooseFiles(activity, webView, Activity.RESULT_CANCELED, null))
    }

    @Test
    fun speechTabLoadsItsPageWithTheSessionAndTakesChosenFiles() {
        val dashboard = logIn()
        dashboard.findViewById<View>(R.id.tab_speech).performClick()
        idle()
        val page = dashboard.findViewById<WebView>(R.id.web_view_fragment)
        val url = "https://ai-builder.example/ai_speech_text"
        assertEquals(url, shadowOf(page).lastLoadedUrl)
        // The session token has to be present in the cookie the page's URL gets.
        assertTrue(CookieManager.getInstance().getCookie(url).contains(SessionState.getInstance().token!!))
        checkFileChooser(dashboard, page)

        // A login link in the page goes through the login token.
        shadowOf(page).webViewClient.shouldOverrideUrlLoading(page, request("https://ai-chat.example/login"))
        idle()
        assertEquals("https://ai-chat.example/login?ref=$url&token=" + SessionState.getInstance().token,
            shadowOf(page).lastLoadedUrl)

        shadowOf(page).pushEntryToHistory(url)
        shadowOf(page).pushEntryToHistory("$url/2")
        // While the page has history, the back arrow goes back inside it and leaves the activity
        // open. The next back press finishes it.
        dashboard.findViewById<View>(R.id.iv_back).performClick()
        assertEquals(1, shadowOf(page).goBackInvocations)
        assertTrue(!dashboard.isFinishing)
        dashboard.onBackPressed()
        assertTrue(dashboard.isFinishing)
    }

    @Test
    fun editorPageLoadsTakesFilesAndHandsLinksToTheDownloadManager() {
        val editor = Robolectric.buildActivity(TinyMCEActivity::class.java).setup().get()
        val page = editor.findViewById<WebView>(R.id.wp_web_view)
        assertEquals("https://web.example/ai-speech-text", shadowOf(page).lastLoadedUrl)
        checkFileChooser(editor, page)

        val request = request("https://web.example/files/report.pdf")
        // true means the WebView does not load the file link itself; the download manager gets the
        // request instead.
        assertTrue(shadowOf(page).webViewClient.shouldOverrideUrlLoading(page, request))
        val downloads = shadowOf(editor.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager)
        assertEquals(1, downloads.requestCount)
        assertEquals(Uri.parse("https://web.example/files/report.pdf"), shadowOf(downloads.getRequest(0)).uri)
        // The saved file takes the URL's last path segment, report.pdf, as its name.
        assertEquals("report.pdf", shadowOf(downloads.getRequest(0)).destination.lastPathSegment)
    }

    @Test
    fun pageDownloadsAreSavedAsTextOrWordAndNotified() {
        val bundle = Bundle().apply { putString("template", "https://ai-builder.example/ai_templates/x") }
        val activity = Robolectric.buildActivity(WebViewActivity::class.java,
            Intent().putExtra("bundle", bundle)).setup().get()
        val listener = shadowOf(activity.findViewById<WebView>(R.id.web_view)).downloadListener
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, activity.findViewById<WebView>(R.id.web_view).settings.mixedContentMode)
        // Downloads are expected under the public Download folder, in AIBot.
        val folder = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "AIBot")
        // As on a device, the public folders lie in the external storage.
        ShadowEnvironment.setExternalStorageDirectory(folder.parentFile!!.parentFile!!.toPath())

        // URLEncoder turns the space into +, so the app must decode the data URL back to "Hello
        // text" before writing a .txt file.
        listener.onDownloadStart("data:text/plain," + URLEncoder.encode("Hello text", "UTF-8"), "", "", "text/plain", 0)
        // single fails on zero or several .txt files, so each download must create exactly one
        // file.
        val text = folder.listFiles()!!.single { it.name.endsWith(".txt") }
        assertEquals("Hello text", text.readText())

        val html = "<p>Hello <b>word</b></p>Export HTML To Doc"
        // A Word mime type makes the HTML become a .docx. Its first paragraph must hold the tags'
        // text, "Hello word", without markup.
        listener.onDownloadStart("data:application/vnd.ms-word," + URLEncoder.encode(html, "UTF-8"), "", "", "application/vnd.ms-word", 0)
        val word = folder.listFiles()!!.single { it.name.endsWith(".docx") }
        val document = XWPFDocument(word.inputStream())
        assertEquals("Hello word", document.paragraphs[0].text.trim())

        val notifications = shadowOf(activity.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications
        // One notification per saved file, so two.
        assertEquals(2, notifications.size)
        // The notification opens its file through the app's file provider.
        val opened = shadowOf(notifications.single { it.extras.getString(Notification.EXTRA_TITLE) == text.name }.contentIntent).savedIntent
        assertEquals("content", opened.data!!.scheme)
        assertEquals("Hello text", activity.contentResolver.openInputStream(opened.data!!)!!.reader().readText())
    }

    @Test
    fun webViewAndTermsScreensGoBackThroughTheirPagesFirst() {
        // The bundle carries both URL keys, so the same extras serve both screens.
        val bundle = Bundle().apply { putString("template", "https://ai-builder.example/a"); putString("terms_condition_url", "https://ai-builder.example/terms") }
        val screens = listOf(WebViewActivity::class.java to R.id.web_view, TermsAndConditionWebView::class.java to R.id.terms_condition_web_view)
        for ((screen, webViewId) in screens) {
            val activity = Robolectric.buildActivity(screen, Intent().putExtra("bundle", bundle)).setup().get()
            val page = activity.findViewById<WebView>(webViewId)
            shadowOf(page).pushEntryToHistory("https://ai-builder.example/a")
            shadowOf(page).pushEntryToHistory("https://ai-builder.example/b")
            activity.onBackPressed()
            assertEquals(1, shadowOf(page).goBackInvocations)
            assertTrue(!activity.isFinishing)
            activity.onBackPressed()
            assertTrue(activity.isFinishing)
        }
        // The chooser is checked on a fresh WebViewActivity, since the loop's activities are
        // already finishing.
        val page = Robolectric.buildActivity(WebViewActivity::class.java, Intent().putExtra("bundle", bundle)).setup().get()
        checkFileChooser(page, page.findViewById(R.id.web_view))
    }
}
