/*
 * Gson model wrapping a list of membership plans, left null when the JSON has no plans key.
 */
package com.lanmeza.ai.chatgpt.webservices.membership

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class MembershipPlanList {

    @Expose
    @SerializedName("plans")
    var plans: ArrayList<MembershipPlan>? = null
}
