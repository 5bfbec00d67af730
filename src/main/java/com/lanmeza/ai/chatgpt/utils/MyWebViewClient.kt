/*
 * Sets up a WebView and handles what happens around it: loading, login redirects and saving
 * downloads. The init block configures the view, sets a session cookie and starts loading the URL.
 * The page callbacks swap a separate loading view with the WebView and run script that hides page
 * chrome. data: URL downloads are decoded into a .txt or .docx file under Downloads/AIBot. The
 * media scanner is told about the file, and a notification opens it through a FileProvider URI on
 * a channel created at construction.
 */
package com.lanmeza.ai.chatgpt.utils

import android.app.Activity
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.media.MediaScannerConnection
import android.os.Build
import android.os.Environment
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.webkit.CookieManager
import android.webkit.DownloadListener
import android.webkit.MimeTypeMap
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.FileProvider
import androidx.core.text.HtmlCompat

import com.lanmeza.ai.chatgpt.R
import com.lanmeza.ai.chatgpt.webservices.login.WebViewLoginToken

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream
import java.net.URLDecoder

import kotlin.random.Random

import org.apache.poi.xwpf.usermodel.XWPFDocument
import org.apache.poi.xwpf.usermodel.XWPFParagraph
import org.apache.poi.xwpf.usermodel.XWPFRun

class MyWebViewClient(
    private var mActivity: Activity,
    mUrl: String,
    webView: WebView,
    view: View
) : WebViewClient() {
    /**
     * Must match the channel created in createNotificationChannel, or on API 26+ notifications
     * built with it are not shown.
     */
    private val CHANNEL_ID = "channelID"
    val CHANNEL_NAME = "channelName"
    private var mView = view
    /**
     * Kept so the login handler can be given the URL this client was created with, not the login
     * URL being loaded.
     */
    private var desiredUrl = mUrl

    /**
     * The WebView starts hidden behind the loading view, and onPageFinished later swaps the two.
     */
    init {
        view.visibility = View.VISIBLE
        webView.visibility = View.INVISIBLE
        webView.settings.javaScriptEnabled = true

        webView.settings.domStorageEnabled = true
        webView.settings.allowFileAccess = true
        webView.settings.allowContentAccess = true
        webView.settings.loadsImagesAutomatically = true
        webView.settings.cacheMode = WebSettings.LOAD_DEFAULT
        webView.settings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY)
        // Only data: URLs are saved locally
        webView.setDownloadListener(DownloadListener { urlNewString, _, _, mimetype, _ ->
            if(urlNewString.startsWith("data:")) {
                createAndSaveFileFromBase64Url(urlNewString, mimetype)
            }
        })

        Log.d("Rowan-Constructor", mUrl)

        CookieManager.getInstance().setAcceptCookie(true)
        // The cookie is set before loadUrl so the first request to this URL already carries it.
        CookieManager.getInstance().setCookie(mUrl, "session=${MySession().getSessionData()}")

        webView.loadUrl(mUrl)
        createNotificationChannel()
    }

    override fun shouldOverrideUrlLoading(
        view: WebView?,
        request: WebResourceRequest?
    ): Boolean {
        val urlString = request?.url.toString()
        Log.d("Rowan-ShouldOverrideUrl", urlString)
        // Any URL containing "login" goes to WebViewLoginToken with the original URL. Returning
        // false lets WebView load the login URL itself.
        if(urlString.contains("login")) {
            WebViewLoginToken().requestUrl(view, desiredUrl)
            return false
        }

        // Every other URL is loaded into the same view, and returning true stops WebView from also
        // loading it by default.
        view?.loadUrl(urlString)


        return true
    }

    /**
     * While a page loads, the loading view covers the hidden WebView.
     */
    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        mView.visibility = View.VISIBLE
        view?.visibility = View.INVISIBLE
        super.onPageStarted(view, url, favicon)
    }

    override fun onPageFinished(view: WebView?, url: String?) {


        // Each lookup has its own try block, so a missing element on one page does not stop the
        // later ones from being hidden.
        val jsCodeToRun = "try {\n" +
                "    // Hide header\n" +
                "    document.getElementById(\"header\").style.display = \"none\"\n" +
                "} catch (e) {}\n" +
                "try {\n" +
                "    // Hide footer\n" +
                "    document.getElementById(\"footer\").style.display = \"none\"\n" +
                "} catch (e) {}\n" +
                "try {\n" +
                "    // Hide navbar\n" +
                "    document.getElementById(\"navbarBlur\").style.display = \"none\"\n" +
                "} catch (e) {}\n" +
                "try {\n" +
                "    // Hide titlebar\n" +
                "    document.getElementById(\"titlebar\").style.display = \"none\"\n" +
                "} catch (e) {}\n" +
                "try {\n" +
                "    // Hide sidebar\n" +
                "    document.getElementsByClassName(\"dashboard-sidebar\")[0].style.display = \"none\"\n" +
                "} catch (e) {}\n" +
                "try {\n" +
                "    // Hide small-footer\n" +
                "    document.getElementsByClassName(\"small-footer margin-top-15\")[0].style.display = \"none\"\n" +
                "} catch (e) {}\n" +
                "try {\n" +
                "    document.getElementsByClassName(\"dashboard-footer-spacer\")[0].style.display = \"none\"\n" +
                "} catch (e) {}\n" +
                "try {\n" +
                "    document.getElementById(\"breadcrumbs\").style.display = \"none\"\n" +
                "} catch (e) {}"

        view?.evaluateJavascript(jsCodeToRun, null);

        // The WebView is shown only after the hiding script has been sent, so the removed elements
        // are less likely to flash on screen.
        mView.visibility = View.GONE
        view?.visibility = View.VISIBLE
        super.onPageFinished(view, url)
    }

    /**
     * Runs for every data: URL download. Any IOException, including the unsupported-type one
     * thrown below, ends in a log entry and an error toast instead of a notification.
     */
    private fun createAndSaveFileFromBase64Url(contentUrl: String, mimeType: String) {

        Toast.makeText(mActivity, "Downloading...", Toast.LENGTH_SHORT).show()


        val filePath = File(
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
            "AIBot"
        )


        // Only two MIME types map to an extension. Anything else gives an empty extension, which
        // the first step in the try rejects before any directory or file is created.
        val filetype = if(mimeType =="text/plain") "txt" else if (mimeType == "application/vnd.ms-word") "docx" else ""
        // The millisecond timestamp gives names such as "document_1700000000000.txt", so repeated
        // downloads do not overwrite each other.
        val filename = "document_" + System.currentTimeMillis() + "." + filetype
        val file = File(filePath, filename)


        try {
            if (filetype.isEmpty()) throw IOException("Unsupported type $mimeType")
            if (!filePath.exists()) filePath.mkdirs()
            if (!file.exists()) file.createNewFile()
            // Everything after the first comma is percent-decoded. For example
            // "data:text/plain,Hello%20there" becomes "Hello there".
            val base64EncodedData = contentUrl.substring(contentUrl.indexOf(",") + 1)
            val decodedString = URLDecoder.decode(base64EncodedData, "UTF-8")

            if (mimeType == "text/plain")
                file.writeText(decodedString)
            else if(mimeType == "application/vnd.ms-word"){
                val os: OutputStream = FileOutputStream(file)
                // The marker text is removed before conversion, and convertHtmlToWord closes this
                // stream after writing.
                convertHtmlToWord(decodedString.replace("Export HTML To Doc", ""), os)
            }


            // Tell the media scanner about the new file so that it is
            // immediately available to the user.
            MediaScannerConnection.scanFile(mActivity, arrayOf(file.toString()), null) { path, uri ->
                Log.d("Rowan", "Scanned $path")
                Log.d("Rowan", "-> uri=$uri")
            }
            showNotification(file)
            Toast.makeText(mActivity, "Download completed", Toast.LENGTH_SHORT).show()

        } catch (e: IOException) {
            Log.d("Rowan", "Error writing $file", e)
            Toast.makeText(mActivity, "Error Downloading $file", Toast.LENGTH_LONG).show()
        }



    }



    /**
     * Keeps only the plain text of the HTML. All of it goes into one run of one paragraph, so
     * formatting, links and images are dropped.
     */
    @Throws(IOException::class)
    private fun convertHtmlToWord(html: String?, outputStream: OutputStream) {
        val doc = XWPFDocument()
        val p: XWPFParagraph = doc.createParagraph()
        val r: XWPFRun = p.createRun()

        // Parse the HTML content into styled text
        val spannableString = HtmlCompat.fromHtml(html!!, HtmlCompat.FROM_HTML_MODE_LEGACY, null, null)

        // Extract the text without HTML tags
        val chars = CharArray(spannableString.length)
        // Copies the characters of the Spanned into a plain String, leaving its styling spans
        // behind.
        TextUtils.getChars(spannableString, 0, spannableString.length, chars, 0)
        val text = String(chars)

        // Write the text to the Word document
        r.setText(text)

        // Write the Word document to the output stream
        doc.write(outputStream)

        // Close the output stream
        outputStream.close()
    }

    private fun showNotification(file: File) {
        val notificationIntent = Intent()
        notificationIntent.action = Intent.ACTION_VIEW
        // The authority is the package name plus ".fileprovider", which must match the provider
        // declared for the app. The MIME type comes from the file's extension.
        notificationIntent.setDataAndType(FileProvider.getUriForFile(mActivity, mActivity.packageName + ".fileprovider", file), getMimeType(file))
        // Lets the app that opens the notification read the content URI without storage
        // permission.
        notificationIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        // Request code 0 with FLAG_IMMUTABLE; the intent is created once and never changed
        // afterwards.
        val pendingIntent = PendingIntent.getActivity(
            mActivity,
            0, notificationIntent,
            PendingIntent.FLAG_IMMUTABLE
        )

        val notification = NotificationCompat.Builder(mActivity, CHANNEL_ID)
            .setContentTitle(file.name)
            .setContentText("Download Complete")
            .setSmallIcon(R.drawable.ic_notification)
            .setPriority(NotificationCompat.PRIORITY_MAX)
            .setContentIntent(pendingIntent)
            .setDefaults(Notification.DEFAULT_ALL)
            .setLargeIcon(
                BitmapFactory.decodeResource(
                    mActivity.resources, R.drawable.ic_ai_icon
                )
            )
            .setColor(mActivity.resources.getColor(R.color.main_blue, mActivity.theme))
            .build()
        val notificationManger = NotificationManagerCompat.from(mActivity)
        // A random ID means each download usually gets its own notification instead of replacing
        // the last one.
        notificationManger.notify(Random.nextInt(), notification)
    }

    private fun createNotificationChannel() {
        // Channels exist only from API 26. On older versions NotificationCompat ignores the
        // channel ID. Creating a channel that already exists does not fail, so building this
        // client again is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val importance = NotificationManager.IMPORTANCE_HIGH
            val notificationChannel = NotificationChannel(CHANNEL_ID, CHANNEL_NAME, importance).apply {
                lightColor = Color.BLUE
                enableLights(true)
            }
            val notificationManager =
                mActivity.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.createNotificationChannel(notificationChannel)
        }
    }

    /**
     * Gets the type from the file's extension. For example "document_1.txt" gives "txt" and then
     * "text/plain". It returns an empty string when there is no extension or the extension is
     * unknown.
     */
    fun getMimeType(file: File): String {
        var type = ""
        val extension = MimeTypeMap.getFileExtensionFromUrl(file.path)
        if (extension != null) {
            val mime = MimeTypeMap.getSingleton()
            type = mime.getMimeTypeFromExtension(extension) ?: ""
        }
        return type
    }

}
