/*
 * Holds the app config in memory and turns it into SessionState flags. There are three ways in,
 * and all of them end in initialize. restore reads the JSON kept in preferences; fetch downloads a
 * fresh config, saves it as JSON and applies it; callers can also pass JSON directly. Saved and
 * fetched data both go through JSON, so one parse path handles every case.
 */
package com.lanmeza.ai.chatgpt.appconfig

import android.content.Context

import com.google.gson.Gson
import com.lanmeza.ai.chatgpt.utils.SessionState
import com.lanmeza.ai.chatgpt.webservices.RetrofitController

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import unnamed.AppConstants

/**
 * Keeps the app config and applies it to SessionState.
 */
object AppConfigDetail {

    /**
     * Holds the last config passed to initialize, or null until one is applied.
     * LanguageSelectionActivity reads its language list from here.
     */
    var appConfig: AppConfigModel? = null

    fun saveAppConfigData(context: Context, json: String) {
        SessionState.getInstance()
            .saveValuesToPreferences(context, AppConstants.PREFERENCES.APP_CONFIG.toString(), json)
    }

    /**
     * Applies the config stored by saveAppConfigData, if there is one.
     */
    fun restore(context: Context) {
        // A missing key gives null, so initialize is skipped and the session keeps its current
        // values.
        context.getSharedPreferences(AppConstants.PREFERENCES_FILE, Context.MODE_PRIVATE)
            .getString(AppConstants.PREFERENCES.APP_CONFIG.toString(), null)?.let { initialize(it) }
    }

    /**
     * Fetches the config of a language, keeps and applies it, then runs onDone whatever the outcome.
     */
    fun fetch(context: Context, languageCode: String?, onDone: () -> Unit = {}) {
        RetrofitController.fetchAppConfig(languageCode, object : Callback<AppConfigModel> {
            override fun onResponse(call: Call<AppConfigModel>, response: Response<AppConfigModel>) {
                val config = response.body()
                if (response.isSuccessful && config != null) {
                    // The body is turned back into JSON so the stored form matches what restore
                    // parses later.
                    val json = Gson().toJson(config)
                    saveAppConfigData(context, json)
                    initialize(json)
                }
                // Also runs after a failed or empty response, so callers such as the language
                // screen always move on.
                onDone()
            }

            override fun onFailure(call: Call<AppConfigModel>, t: Throwable) = onDone()
        })
    }

    fun initialize(json: String) {
        // Gson fills a new model; any field missing from the JSON keeps the model's default of
        // null or 0.
        val config = Gson().fromJson(json, AppConfigModel::class.java)
        appConfig = config
        val session = SessionState.getInstance()
        session.appName = config.appName
        // A switch counts as on only when its value is exactly 1; any other number leaves it off.
        session.googleLogin = config.googleLogin == 1
        session.facebookLogin = config.facebookLogin == 1
        session.termsConditionUrl = config.termsConditionUrl
        session.privacyPolicyUrl = config.privacyPolicyUrl
        // A config without a payments map turns every payment method off. For example, payments
        // {"paypal":1} enables PayPal and leaves all the others off.
        val payments = config.payments ?: emptyMap()
        session.isPayUMoneyActive = payments["payumoney"] == 1
        session.isPayStackActive = payments["paystack"] == 1
        session.isPayPalActive = payments["paypal"] == 1
        session.isRazorpayActive = payments["razorpay"] == 1
        session.isFlutterWaveActive = payments["flutterwave"] == 1
        session.isStripeActive = payments["stripe"] == 1
        session.set2CheckOutActive(payments["2checkout"] == 1)
        session.isWireTransferActive = payments["wire_transfer"] == 1
    }
}
