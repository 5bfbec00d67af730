/*
 * Gson writes this as the login request body, and since Gson skips nulls by default, unset fields
 * are left out.
 */
package com.lanmeza.ai.chatgpt.webservices.login

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Credentials sent to the login call; the backend matches either the e-mail or the username.
 */
class UserLoginData {
    @Expose @SerializedName("email")
    var email: String? = null
    @Expose @SerializedName("username")
    var username: String? = null
    @Expose @SerializedName("password")
    var password: String? = null
}
