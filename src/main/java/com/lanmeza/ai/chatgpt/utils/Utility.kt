/*
 * Groups stateless UI and connectivity helpers that callers use directly, with nothing kept
 * between calls. isNetworkAvailable looks only at the active network's INTERNET capability.
 */
package com.lanmeza.ai.chatgpt.utils

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

import com.google.android.material.snackbar.Snackbar
import com.lanmeza.ai.chatgpt.widgets.CustomAlertDialog

object Utility {

    /**
     * context is unused; Snackbar finds a parent to show in by walking up from view.
     */
    fun showSnackBar(view: View, text: String, context: Context) {
        Snackbar.make(view, text, Snackbar.LENGTH_LONG).show()
    }

    fun removeProgressBar(view: View) {
        view.visibility = View.GONE
    }

    fun hasText(editText: EditText): Boolean = editText.text.toString().trim().isNotEmpty()

    fun hideKeyboard(activity: Activity) {
        // Returns without doing anything when no view has focus, because hiding the keyboard needs
        // that view's window token.
        val view = activity.currentFocus ?: return
        val manager = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        manager.hideSoftInputFromWindow(view.windowToken, 0)
    }

    fun isNetworkAvailable(context: Context): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // No active network, or no capabilities for it, counts as offline.
        val capabilities = manager.getNetworkCapabilities(manager.activeNetwork) ?: return false
        return capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    }

    fun showProgressView(context: Context): CustomAlertDialog = CustomAlertDialog(context)
}
