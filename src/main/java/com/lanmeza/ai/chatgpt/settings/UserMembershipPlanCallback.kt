/*
 * Handles the membership plan answer for SettingsFragment. A usable body updates the premium flag,
 * and both success and failure then continue to the language pack step.
 */
package com.lanmeza.ai.chatgpt.settings

import com.lanmeza.ai.chatgpt.utils.SessionState
import com.lanmeza.ai.chatgpt.webservices.membership.MembershipPlan

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Records whether the user's current plan is premium, then loads the language pack when asked.
 */
class UserMembershipPlanCallback(
    private val isLanguageFetchRequired: Boolean,
    private val fragment: SettingsFragment
) : Callback<MembershipPlan> {

    override fun onResponse(call: Call<MembershipPlan>, response: Response<MembershipPlan>) {
        val plan = response.body()
        // An error or an empty body leaves the previous premium flag as it was.
        if (response.isSuccessful && plan != null) {
            SessionState.getInstance().isUserHasPremiumApp = plan.isPremium == 1
        }
        requestLanguagePack()
    }

    override fun onFailure(call: Call<MembershipPlan>, t: Throwable) {
        requestLanguagePack()
    }

    private fun requestLanguagePack() {
        // isAdded stops the call from reaching a fragment that left the screen while the request
        // was running.
        if (isLanguageFetchRequired && fragment.isAdded) {
            fragment.initLanguagePack()
        }
    }
}
