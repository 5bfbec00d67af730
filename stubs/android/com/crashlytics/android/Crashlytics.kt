// Stand-in for the Crashlytics crash-reporting SDK (not served by the package registries): it keeps
// the user fields the app sets, in memory, and logs them; nothing is sent anywhere.
package com.crashlytics.android

import android.util.Log

object Crashlytics {
    val userFields = mutableMapOf<String, String?>()

    @JvmStatic
    fun setUserIdentifier(identifier: String?) = setField("identifier", identifier)

    @JvmStatic
    fun setUserEmail(email: String?) = setField("email", email)

    @JvmStatic
    fun setUserName(name: String?) = setField("name", name)

    /**
     * Kept in memory only, unlike Crashlytics, which attaches them to crash reports.
     */
    private fun setField(key: String, value: String?) {
        userFields[key] = value
        Log.d("Crashlytics", "user $key set")
    }
}
