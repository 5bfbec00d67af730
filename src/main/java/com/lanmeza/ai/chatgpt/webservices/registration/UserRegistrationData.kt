/*
 * Gson writes this as the sign-up body, each field under the key in its annotation, and leaves out
 * fields that are null.
 */
package com.lanmeza.ai.chatgpt.webservices.registration

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * A new account. isFbLogin is "1" for accounts that come from a social login.
 */
class UserRegistrationData {
    @Expose @SerializedName("name")
    var name: String? = null
    @Expose @SerializedName("username")
    var username: String? = null
    @Expose @SerializedName("email")
    var email: String? = null
    @Expose @SerializedName("password")
    var password: String? = null
    /**
     * Held as a String, not a boolean, so it is sent as quoted text.
     */
    @Expose @SerializedName("is_fb_login")
    var isFbLogin: String? = null
}
