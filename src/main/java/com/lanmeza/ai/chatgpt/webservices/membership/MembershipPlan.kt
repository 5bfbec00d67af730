/*
 * Gson reads a plan through the no-argument constructor, so absent keys leave the fields null and
 * isPremium at 0.
 */
package com.lanmeza.ai.chatgpt.webservices.membership

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * A membership plan; isPremium is 1 for a paid plan.
 */
class MembershipPlan {
    @Expose @SerializedName("id")
    var id: String? = null
    @Expose @SerializedName("title")
    var title: String? = null
    @Expose @SerializedName("price")
    var price: String? = null
    @Expose @SerializedName("is_premium")
    var isPremium: Int = 0
}
