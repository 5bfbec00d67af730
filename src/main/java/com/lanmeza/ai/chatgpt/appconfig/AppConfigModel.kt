/*
 * Gson target for the app config JSON: each field maps to one snake_case key. AppConfigDetail both
 * parses into this model and serialises it back for storage.
 */
package com.lanmeza.ai.chatgpt.appconfig

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * The app config of one language: switches are 1 (on) or 0 (off).
 */
class AppConfigModel {
    @Expose @SerializedName("app_name")
    var appName: String? = null
    @Expose @SerializedName("google_login")
    var googleLogin: Int = 0
    @Expose @SerializedName("facebook_login")
    var facebookLogin: Int = 0
    @Expose @SerializedName("terms_condition_url")
    var termsConditionUrl: String? = null
    @Expose @SerializedName("privacy_policy_url")
    var privacyPolicyUrl: String? = null
    @Expose @SerializedName("payments")
    var payments: Map<String, Int>? = null
    @Expose @SerializedName("languages")
    var languages: List<Language>? = null

    /**
     * One selectable language: the name shown in the list, the code sent when fetching its config,
     * and the text direction stored with the choice.
     */
    class Language {
        @Expose @SerializedName("name")
        var name: String? = null
        @Expose @SerializedName("code")
        var code: String? = null
        @Expose @SerializedName("direction")
        var direction: String? = null
    }
}
