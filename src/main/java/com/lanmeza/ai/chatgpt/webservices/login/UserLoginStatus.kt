/*
 * Gson fills this from the login answer and leaves absent fields null. It is open so that
 * UserRegistrationStatus can reuse every field for the sign-up answer.
 */
package com.lanmeza.ai.chatgpt.webservices.login

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * The login answer. Only a "success" status carries the account fields.
 */
open class UserLoginStatus {
    @Expose @SerializedName("status")
    var status: String? = null
    @Expose @SerializedName("message")
    var message: String? = null
    @Expose @SerializedName("token")
    var token: String? = null
    /**
     * Each field reads the key named in its annotation, for example user_id into userId.
     */
    @Expose @SerializedName("user_id")
    var userId: String? = null
    @Expose @SerializedName("name")
    var name: String? = null
    @Expose @SerializedName("username")
    var username: String? = null
    @Expose @SerializedName("email")
    var email: String? = null
    @Expose @SerializedName("profile_picture")
    var profilePicture: String? = null
}
