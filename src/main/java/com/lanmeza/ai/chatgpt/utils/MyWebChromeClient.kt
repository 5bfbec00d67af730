/*
 * Connects a WebView's file inputs to the system file picker. onShowFileChooser keeps the page's
 * callback and starts a chooser intent for any openable file under a fixed request code. The
 * hosting Activity must pass its onActivityResult here. That method turns the picked clip items or
 * the single data URI into the array the page receives, then drops the stored state.
 */
package com.lanmeza.ai.chatgpt.utils

import android.app.Activity
import android.content.ClipData
import android.content.Intent
import android.net.Uri
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView

class MyWebChromeClient(
    private val mActivity: Activity
) : WebChromeClient() {

    /**
     * Set by onShowFileChooser and cleared after every result, so each chooser's callback is
     * answered once.
     */
    private var mFilePathCallback: ValueCallback<Array<Uri>>? = null;
    private var mFileChooserParams: WebChromeClient.FileChooserParams? = null;
    private val FILE_UPLOAD_REQUEST_CODE = 1000;

    override fun onShowFileChooser(
        webView: WebView?,
        filePathCallback: ValueCallback<Array<Uri>>?,
        fileChooserParams: FileChooserParams?
    ): Boolean {
        mFilePathCallback = filePathCallback
        mFileChooserParams = fileChooserParams
        val intent = fileChooserParams?.createIntent()
        intent?.addCategory(Intent.CATEGORY_OPENABLE)
        intent?.type = "*/*"
        // Returning true tells WebView that this client owns the request and will answer through
        // the stored callback.
        mActivity.startActivityForResult(intent!!, FILE_UPLOAD_REQUEST_CODE);
        return true;
    }

    /**
     * Results carrying any other request code still go to the else branch, so a pending chooser
     * also receives null then.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == FILE_UPLOAD_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            val clipData: ClipData? = data?.clipData;
            // Several files selected: collect the URI of every clip item
            val uris: Array<Uri>? = if (data != null && clipData != null) {
                (0 until clipData.itemCount)
                    .map { i -> clipData.getItemAt(i).uri }
                    .toTypedArray()
            } else {
                null
            };
            // Single file selected: fall back to the intent's data URI
            val results: Array<Uri>? = uris ?: data?.data?.let { arrayOf(it) }
            mFilePathCallback?.onReceiveValue(results);
        } else {
            // Cancelled or unrelated result: report that nothing was selected
            mFilePathCallback?.onReceiveValue(null);
        }
        mFilePathCallback = null;
        mFileChooserParams = null;
    }

}
