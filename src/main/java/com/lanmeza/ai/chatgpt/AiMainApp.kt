/*
 * Registers itself in a companion field when the process starts, then tags crash reports with the
 * signed-in user's identity and starts the ad, social and payment SDKs. `instance` hands out that
 * stored reference and throws if it is read before onCreate has run.
 */
package com.lanmeza.ai.chatgpt

import android.app.Application
import android.os.StrictMode
import android.util.Log

import co.paystack.android.PaystackSdk

import com.crashlytics.android.Crashlytics
import com.facebook.FacebookSdk
import com.facebook.ads.AudienceNetworkAds
import com.google.android.gms.ads.MobileAds
import com.lanmeza.ai.chatgpt.utils.SessionState

class AiMainApp : Application() {
    private val TAG = AiMainApp::class.java.simpleName

    override fun onCreate() {
        super.onCreate()
        // Set first, so `instance` is non-null for any code that reads it during the rest of
        // onCreate.
        mInstance = this
        // The user id, email and name are attached only for a logged-in session, so a logged-out
        // start adds no identity here.
        if (SessionState.getInstance().isLoggedIn()) {
            Crashlytics.setUserIdentifier(SessionState.getInstance().userId)
            Crashlytics.setUserEmail(SessionState.getInstance().email)
            Crashlytics.setUserName(SessionState.getInstance().userName)
        }
        val context = applicationContext
        FacebookSdk.sdkInitialize(context)

        // Google Ads
        MobileAds.initialize(this) { initializationStatus ->
            val statusMap = initializationStatus.adapterStatusMap
            // One debug line is logged per adapter, for example "Adapter name: X, Description:
            // Ready, Latency: 12".
            for (adapterClass in statusMap.keys) {
                val status = statusMap[adapterClass]
                val log = String.format(
                    "Adapter name: %s, Description: %s, Latency: %d",
                    adapterClass, status!!.description, status.latency
                )
                Log.d("GOOGLEADS", log)
            }
        }
        val builder = StrictMode.VmPolicy.Builder()
        StrictMode.setVmPolicy(builder.build())
        // Meta Audience Network
        AudienceNetworkAds.initialize(this);

        PaystackSdk.initialize(context);
    }

    companion object {

        var mInstance: AiMainApp? = null

        /**
         * The getter is synchronized on the companion object.
         */
        @get:Synchronized
        val instance: AiMainApp
            get() = mInstance!!
    }
}
