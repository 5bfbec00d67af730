/*
 * Collects name, username, e-mail and password, checks that all four are filled, and posts them as
 * one registration request. A success status sends the backend's message to LoginActivity and
 * closes this screen. Any other answer shows a snackbar.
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
import com.lanmeza.ai.chatgpt.webservices.registration.UserRegistrationData
import com.lanmeza.ai.chatgpt.webservices.registration.UserRegistrationStatus

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Sign-up with e-mail. A created account leads back to the login screen with the backend's message.
 */
class RegisterUserActivity : AiBuilderActivity(), View.OnClickListener {

    override fun setLayoutView(): Int = R.layout.activity_register_user

    override fun initialize(savedInstanceState: Bundle?) {
        findViewById<View>(R.id.register_button).setOnClickListener(this)
    }

    override fun onClick(view: View?) {
        if (view?.id != R.id.register_button) return
        // The order of this list fixes the indexes read below: 0 is name, 1 username, 2 e-mail, 3
        // password.
        val fields = listOf(
            R.id.register_name_edit_text, R.id.register_username_edit_text,
            R.id.register_email_edit_text, R.id.register_password_edit_text
        ).map { findViewById<EditText>(it) }
        val parent = findViewById<View>(R.id.register_parent_layout)
        // One empty field blocks the request, and a single message covers all the fields.
        if (!fields.all { Utility.hasText(it) }) {
            Utility.showSnackBar(parent, LanguagePack.getString("Please fill in all fields"), this)
            return
        }
        val data = UserRegistrationData()
        data.name = fields[0].text.toString().trim()
        data.username = fields[1].text.toString().trim()
        data.email = fields[2].text.toString().trim()
        // The password is not trimmed, so any spaces the user typed stay part of it.
        data.password = fields[3].text.toString()
        Utility.hideKeyboard(this)
        RetrofitController.registerUser(data, object : Callback<UserRegistrationStatus> {
            override fun onResponse(call: Call<UserRegistrationStatus>, response: Response<UserRegistrationStatus>) {
                val status = response.body()
                // Only a body whose status is "success" counts; an HTTP error or an empty body
                // falls through to the snackbar.
                if ("success" == status?.status) {
                    val bundle = Bundle()
                    // When the server sends no message, a fixed confirmation text is used instead.
                    bundle.putString("message", LanguagePack.getString(status.message ?: "Your account has been created"))
                    startActivity(LoginActivity::class.java, false, bundle)
                    finish()
                } else {
                    Utility.showSnackBar(parent, LanguagePack.getString(status?.message ?: getString(R.string.some_wrong)), this@RegisterUserActivity)
                }
            }

            override fun onFailure(call: Call<UserRegistrationStatus>, t: Throwable) {
                // Any transport failure is reported as a connection problem.
                Utility.showSnackBar(parent, LanguagePack.getString(getString(R.string.internet_issue)), this@RegisterUserActivity)
            }
        })
    }
}
