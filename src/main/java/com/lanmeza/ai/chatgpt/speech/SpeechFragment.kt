/*
 * Hosts a WebView screen with a title, a back button and a premium button. onViewCreated attaches
 * MyWebChromeClient and a MyWebViewClient built from desiredUrl, the web view and its progress
 * indicator. The premium button opens a membership page in WebViewActivity when the user is logged
 * in, and in LoginRequiredActivity otherwise. Back handling through IOnBackPressed steps through
 * the web history first. Activity results are passed on to the chrome client.
 */
package com.lanmeza.ai.chatgpt.speech

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ImageView

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment

import com.lanmeza.ai.chatgpt.R
import com.lanmeza.ai.chatgpt.activities.IOnBackPressed
import com.lanmeza.ai.chatgpt.dashboard.DashboardActivity
import com.lanmeza.ai.chatgpt.login.LoginRequiredActivity
import com.lanmeza.ai.chatgpt.template.WebViewActivity
import com.lanmeza.ai.chatgpt.utils.MyWebChromeClient
import com.lanmeza.ai.chatgpt.utils.MyWebViewClient
import com.lanmeza.ai.chatgpt.utils.SessionState

class SpeechFragment : Fragment(),View.OnClickListener , IOnBackPressed {

    /**
     * Must not be null: it is passed with !! to MyWebViewClient.
     */
    private var desiredUrl: String? = "https://ai-builder.example/ai_speech_text"
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_web_view, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<AppCompatTextView>(R.id.group_chat_title).text = getString(R.string.speech)
        requireView().findViewById<ImageView>(R.id.iv_go_premium).setOnClickListener(this)
        requireView().findViewById<AppCompatImageView>(R.id.iv_back).setOnClickListener(this)
        // The chrome client has to be a MyWebChromeClient, because onActivityResult casts it back
        // to forward results.
        requireView().findViewById<WebView>(R.id.web_view_fragment).webChromeClient =
            MyWebChromeClient(requireActivity())
        requireView().findViewById<WebView>(R.id.web_view_fragment).webViewClient =
            MyWebViewClient(
                requireActivity(),
                desiredUrl!!,
                requireView().findViewById<WebView>(R.id.web_view_fragment),
                requireView().findViewById(R.id.tc_web_view_fragment_progress_indicator)
            )
    }

    override fun onClick(view: View?) {
        when(view?.id){
            R.id.iv_back ->{
                back()
            }
            R.id.iv_go_premium ->{
                loadMemberShipWebView()
            }
        }
    }

    /**
     * Both branches get the same bundle, holding a title and the membership page under "template";
     * login state decides only which activity opens.
     */
    private fun loadMemberShipWebView() {
        val bundle = Bundle()
        bundle.putString("web_view_title", "Membership Plan")
        bundle.putString(
            "template",
            "https://ai-builder.example/membership/changeplan"
        )
        if (SessionState.getInstance().isLoggedIn) {
            startActivity(WebViewActivity::class.java, false, bundle)
        } else {
            startActivity(LoginRequiredActivity::class.java, false, bundle)
        }
    }

    /**
     * Puts the bundle in the "bundle" extra. Each call in this fragment passes isNewTask false, so
     * the task flags are not added from here.
     */
    fun startActivity(clazz: Class<out Activity>, isNewTask: Boolean, bundle: Bundle) {
        val intent = Intent(context, clazz)
        intent.putExtra("bundle", bundle)
        if (isNewTask) {
            // Clear activities above the target and start in a new task
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        startActivity(intent)
    }

    /**
     * The host must be DashboardActivity; any other host makes the cast throw ClassCastException.
     */
    private fun back() {
        (activity as DashboardActivity).onBackPressed()
    }

    /**
     * Returns false after stepping back in the web history, and true when the page has no history
     * left.
     */
    override fun onBackPressed(): Boolean {
        if (requireView().findViewById<WebView>(R.id.web_view_fragment).canGoBack()) {
            requireView().findViewById<WebView>(R.id.web_view_fragment).goBack()
        } else {
            return true
        }
        return false
    }



    /**
     * Passes every activity result on to the chrome client set in onViewCreated; requireView
     * throws IllegalStateException if the view no longer exists.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        ((requireView().findViewById<WebView>(R.id.web_view_fragment).webChromeClient) as MyWebChromeClient)
            .onActivityResult(
                requestCode,
                resultCode, data
            )
    }

}
