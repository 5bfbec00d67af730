/*
 * Takes an e-mail address and sends it to the password-reset endpoint. On a success status the
 * screen hands the returned message to LoginActivity in a bundle and closes. Any other answer, or
 * a network failure, shows a snackbar and the screen stays open.
 */
package com.lanmeza.ai.chatgpt.login

import android.os.Bundle
import android.view.View
import android.widget.EditText

import com.lanmeza.ai.chatgpt.R
import com.lanmeza.ai.chatgpt.activities.AiBuilderActivity
import com.lanmeza.ai.chatgpt.utils.LanguagePack
import com.lanmeza.ai.chatgpt.utils.Utility
import com.lanmeza.ai.chatgpt.webservices.RetrofitController
import com.lanmeza.ai.chatgpt.webservices.StatusResponse

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Asks the backend for a password reset; its message goes back to the login screen.
 */
class ForgotPasswordActivity : AiBuilderActivity(), View.OnClickListener {

    override fun setLayoutView(): Int = R.layout.activity_forgot_password

    override fun initialize(savedInstanceState: Bundle?) {
        findViewById<View>(R.id.forgot_password_button).setOnClickListener(this)
    }

    override fun onClick(view: View?) {
        if (view?.id != R.id.forgot_password_button) return
        val emailEditText = findViewById<EditText>(R.id.forgot_password_email_edit_text)
        val parent = findViewById<View>(R.id.forgot_password_parent_layout)
        // When Utility.hasText is false the click does nothing more and no request is sent.
        if (!Utility.hasText(emailEditText)) return
        Utility.hideKeyboard(this)
        RetrofitController.forgotPassword(emailEditText.text.toString().trim(), object : Callback<StatusResponse> {
            override fun onResponse(call: Call<StatusResponse>, response: Response<StatusResponse>) {
                val status = response.body()
                // Putting the literal first makes the comparison null-safe, so a missing body or
                // status counts as a failure.
                if ("success" == status?.status) {
                    val bundle = Bundle()
                    // The message travels under the "message" key inside the "bundle" extra that
                    // activityIntent adds.
                    bundle.putString("message", LanguagePack.getString(status.message ?: ""))
                    startActivity(LoginActivity::class.java, false, bundle)
                    finish()
                } else {
                    // The server's message is shown when there is one; otherwise the generic error
                    // string is shown.
                    Utility.showSnackBar(parent, LanguagePack.getString(status?.message ?: getString(R.string.some_wrong)), this@ForgotPasswordActivity)
                }
            }

            override fun onFailure(call: Call<StatusResponse>, t: Throwable) {
                Utility.showSnackBar(parent, LanguagePack.getString(getString(R.string.internet_issue)), this@ForgotPasswordActivity)
            }
        })
    }
}
