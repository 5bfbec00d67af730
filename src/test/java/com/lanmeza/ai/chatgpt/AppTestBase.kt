/*
 * Before each test, resets the app's singletons and starts the backend and Graph servers; after
 * each test, stops both and tears down Glide. The helpers drive the UI between those points: idle
 * runs queued main-looper work, and waitFor polls a condition and fails with "timed out". logIn
 * goes through the real login screen and keeps the resulting controller in dashboard.
 */
package com.lanmeza.ai.chatgpt

import android.app.Activity
import android.view.View
import android.widget.EditText

import backend.AppHost
import backend.BackendServer

import com.bumptech.glide.Glide
import com.google.android.material.R as MaterialR
import com.lanmeza.ai.chatgpt.appconfig.AppConfigDetail
import com.lanmeza.ai.chatgpt.dashboard.DashboardActivity
import com.lanmeza.ai.chatgpt.login.LoginActivity
import com.lanmeza.ai.chatgpt.utils.LanguagePack
import com.lanmeza.ai.chatgpt.utils.SessionState

import facebook.GraphServer

import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper

/**
 * Each test gets a fresh app, the backend and Facebook Graph stand-ins on loopback ports and a
 * logged-out session.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h2400dp")
abstract class AppTestBase {
    /**
     * Tests that restart the backend reassign this, so stopBackend stops whichever instance is
     * current.
     */
    lateinit var backend: BackendServer
    lateinit var graph: GraphServer
    /**
     * Set only by logIn. Tests that pause or resume the logged-in dashboard must call logIn first,
     * or this is still uninitialized.
     */
    lateinit var dashboard: ActivityController<DashboardActivity>

    @Before
    fun startBackend() {
        // Static singletons outlive a single test in the same process. Fresh instances here keep
        // one test's login, language or config from leaking into the next.
        SessionState.instance = SessionState()
        LanguagePack.instance = LanguagePack()
        AppConfigDetail.appConfig = null
        // Snackbars queue behind one that a finished test left showing; Robolectric keeps statics.
        Class.forName("com.google.android.material.snackbar.SnackbarManager").getDeclaredField("snackbarManager")
            .apply { isAccessible = true }.set(null, null)
        backend = AppHost.startBackend()
        graph = GraphServer().start()
    }

    @After
    fun stopBackend() {
        backend.stop()
        graph.stop()
        Glide.tearDown()
    }

    fun idle() = ShadowLooper.idleMainLooper()

    fun waitFor(condition: () -> Boolean) = check(AppHost.waitFor(condition = condition)) { "timed out" }

    /**
     * Logs in through the login screen, as a user does, and returns the dashboard it opens.
     */
    fun logIn(user: String = "demo", password: String = "demo1234"): DashboardActivity {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<EditText>(R.id.login_email_id_edit_text).setText(user)
        login.findViewById<EditText>(R.id.login_password_edit_text).setText(password)
        login.findViewById<View>(R.id.login_button).performClick()
        waitFor { shadowOf(login).peekNextStartedActivity() != null }
        // The dashboard is started from the exact intent that login fired, so any extras it
        // carried reach it.
        dashboard = Robolectric.buildActivity(DashboardActivity::class.java, shadowOf(login).nextStartedActivity).setup()
        return dashboard.get()
    }

    fun snackbarText(activity: Activity): String? {
        // A snackbar appears after a short delay, so this waits briefly for its text view and
        // returns null if none shows, rather than failing.
        AppHost.waitFor(2) { activity.findViewById<View>(MaterialR.id.snackbar_text) != null }
        return activity.findViewById<android.widget.TextView>(MaterialR.id.snackbar_text)?.text?.toString()
    }
}
