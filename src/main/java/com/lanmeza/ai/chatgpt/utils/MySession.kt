/*
 * Copies the shared SessionState singleton into a JSONObject. The copy covers login and ad flags,
 * profile details, token and session identifiers, payment flags, URLs, and the location, language
 * and browsing selections. Each key mirrors its property name. Nothing is cached. Every call reads
 * the singleton anew and builds a fresh object, which stays empty unless the session reports a
 * logged-in user.
 */
package com.lanmeza.ai.chatgpt.utils

import org.json.JSONObject

class MySession {


    /**
     * Values are read at call time, so later changes to SessionState need another call to show up
     * in the returned object.
     */
    fun getSessionData(): JSONObject {
        val sessionState = SessionState.getInstance()
        val sessionData = JSONObject()

        // The gate is isLoggedIn, a different property from the isLogin flag stored just below.
        // When the gate is false, the method returns {} with no keys at all.
        if (sessionState.isLoggedIn) {
            sessionData.put("isLogin", sessionState.isLogin)
            sessionData.put("isGoogleBannerSupported", sessionState.isGoogleBannerSupported)
            sessionData.put(
                "isGoogleInterstitialSupported",
                sessionState.isGoogleInterstitialSupported
            )
            sessionData.put(
                "isFacebookInterstitialSupported",
                sessionState.isFacebookInterstitialSupported
            )
            sessionData.put("googleLogin", sessionState.googleLogin)
            sessionData.put("facebookLogin", sessionState.facebookLogin)
            sessionData.put("activateFbAd", sessionState.activateFbAd)
            sessionData.put("isUserHasPremiumApp", sessionState.isUserHasPremiumApp)
            sessionData.put("isLoginFirstTime", sessionState.isLoginFirstTime)
            // With JSONObject.put, a null value removes the key instead of storing null. So any
            // profile field below that is null is simply absent from the result.
            sessionData.put("displayName", sessionState.displayName)
            sessionData.put("email", sessionState.email)
            sessionData.put("phoneNumber", sessionState.phoneNumber)
            sessionData.put("address", sessionState.address)
            sessionData.put("userId", sessionState.userId)
            // The token and session identifier are copied as they are, with no masking or
            // encoding.
            sessionData.put("token", sessionState.token)
            sessionData.put("sessionId", sessionState.sessionId)
            sessionData.put("isTokenSent", sessionState.isTokenSent)
            // Each payment flag is its own key. Several can be true at once, and the object
            // records no single chosen method.
            sessionData.put("isPayUMoneyActive", sessionState.isPayUMoneyActive)
            sessionData.put("isPayStackActive", sessionState.isPayStackActive)
            sessionData.put("isPayPalActive", sessionState.isPayPalActive)
            sessionData.put("isRazorpayActive", sessionState.isRazorpayActive)
            sessionData.put("isFlutterWaveActive", sessionState.isFlutterWaveActive)
            sessionData.put("isStripeActive", sessionState.isStripeActive)
            sessionData.put("is2CheckOutActive", sessionState.is2CheckOutActive)
            sessionData.put("isWireTransferActive", sessionState.isWireTransferActive)
            sessionData.put("userName", sessionState.userName)
            sessionData.put("profilePicUrl", sessionState.profilePicUrl)
            sessionData.put("appName", sessionState.appName)
            sessionData.put("termsConditionUrl", sessionState.termsConditionUrl)
            sessionData.put("privacyPolicyUrl", sessionState.privacyPolicyUrl)
            sessionData.put("detectLiveLocation", sessionState.detectLiveLocation)
            // For country, state, city and language, both the display value and its code or id are
            // copied. Readers get both forms from one object.
            sessionData.put("defaultCountry", sessionState.defaultCountry)
            sessionData.put("selectedCountry", sessionState.selectedCountry)
            sessionData.put("selectedCountryCode", sessionState.selectedCountryCode)
            sessionData.put("selectedStateCode", sessionState.selectedStateCode)
            sessionData.put("selectedCityId", sessionState.selectedCityId)
            sessionData.put("selectedLanguageCode", sessionState.selectedLanguageCode)
            sessionData.put("selectedLanguageDirection", sessionState.selectedLanguageDirection)
            sessionData.put("selectedState", sessionState.selectedState)
            sessionData.put("selectedCity", sessionState.selectedCity)
            sessionData.put("selectedLanguage", sessionState.selectedLanguage)
            // These three keys describe one browsing position and are always written together.
            sessionData.put("continueBrowsingText", sessionState.continueBrowsingText)
            sessionData.put("continueBrowsingCategoryId", sessionState.continueBrowsingCategoryId)
            sessionData.put("continueBrowsingSubCategoryId", sessionState.continueBrowsingSubCategoryId)
         }
        // The result is either the fully populated object or an empty one, never null.
        return sessionData
    }


}
