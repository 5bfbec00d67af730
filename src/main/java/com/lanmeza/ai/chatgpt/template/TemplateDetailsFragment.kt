/*
 * Shows a template in a WebView inside a parent fragment and manages that parent's back icon and
 * pro label. initialize passes the "template" argument, the web view and its progress indicator to
 * MyWebViewClient and installs MyWebChromeClient, then reveals the parent's back icon. Back
 * presses first go back through web history, then pop the parent's child back stack, and only then
 * report that nothing consumed them. Activity results are forwarded to the chrome client.
 */
package com.lanmeza.ai.chatgpt.template

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import com.lanmeza.ai.chatgpt.R
import com.lanmeza.ai.chatgpt.activities.IOnBackPressed
import com.lanmeza.ai.chatgpt.dashboard.DashboardActivity
import com.lanmeza.ai.chatgpt.fragments.AiBuilderFragment
import com.lanmeza.ai.chatgpt.utils.MyWebChromeClient
import com.lanmeza.ai.chatgpt.utils.MyWebViewClient

class TemplateDetailsFragment : AiBuilderFragment(), View.OnClickListener,
    IOnBackPressed {

    /**
     * Read from the "is_pro" argument; only the value 1 shows the parent's pro label.
     */
    var isPro = 0


    override fun setLayoutView(): Int {
        return R.layout.activity_web_view
    }

    override fun initialize(savedInstanceState: Bundle?) {

        // Without arguments no web clients are installed and isPro stays 0.
        this.arguments?.let {
            it.getString("template")?.let { it1 ->
                requireView().findViewById<WebView>(R.id.web_view).webViewClient =
                    MyWebViewClient(
                        requireActivity(),
                        it1, requireView().findViewById(R.id.web_view),
                        requireView().findViewById(R.id.tc_web_view_progress_indicator)
                    )
                requireView().findViewById<WebView>(R.id.web_view).webChromeClient =
                    MyWebChromeClient(requireActivity())
            }
            // Bundle.getInt gives 0 when "is_pro" is absent, which leaves the pro label hidden.
            isPro = it.getInt("is_pro")
        }
        // The back icon and pro label belong to the parent fragment's layout; with no parent these
        // calls do nothing.
        parentFragment?.view?.findViewById<AppCompatImageView>(R.id.iv_back)?.setOnClickListener(this)
        parentFragment?.view?.findViewById<AppCompatImageView>(R.id.iv_back)?.visibility =
            View.VISIBLE

        if (isPro == 1){
            parentFragment?.view?.findViewById<TextView>(R.id.pro_label)?.visibility = View.VISIBLE
        }
    }


    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.iv_back -> back()
        }
    }

    /**
     * Treats the back icon as a back press on the hosting DashboardActivity.
     */
    private fun back() {
        (activity as DashboardActivity).onBackPressed()
    }

    // Returns true only when neither the web view nor the parent's back stack consumed the press
    override fun onBackPressed(): Boolean {
        // Web history is used first, so the fragment stack is only popped when the page cannot go
        // back.
        return if (requireView().findViewById<WebView>(R.id.web_view).canGoBack()) {
            requireView().findViewById<WebView>(R.id.web_view).goBack()
            false
        } else {
            if (parentFragment?.childFragmentManager?.backStackEntryCount!! > 0) {
                parentFragment?.childFragmentManager?.popBackStack()
                // popBackStack is asynchronous, so this count still includes the entry being
                // popped; a count of 1 means the stack is now emptying, while a count of 2 leaves
                // the icon visible.
                if (parentFragment?.childFragmentManager?.backStackEntryCount == 1) {
                    parentFragment?.view?.findViewById<AppCompatImageView>(R.id.iv_back)?.visibility =
                        View.GONE
                    // The pro label is made INVISIBLE, keeping its space, while the back icon is
                    // GONE.
                    if (parentFragment?.view?.findViewById<TextView>(R.id.pro_label) != null) {
                        parentFragment?.view?.findViewById<TextView>(R.id.pro_label)!!.visibility =
                            View.INVISIBLE
                    }
                }
                false
            } else {
                // Nothing left to pop, so the icon is hidden and true lets the caller handle the
                // press.
                parentFragment?.view?.findViewById<AppCompatImageView>(R.id.iv_back)?.visibility =
                    View.GONE
                true
            }
        }
    }

    /**
     * Passes the result on to the chrome client installed in initialize.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        (requireView().findViewById<WebView>(R.id.web_view).webChromeClient as MyWebChromeClient).onActivityResult(requestCode, resultCode, intent)
    }

}
