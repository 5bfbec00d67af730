package com.lanmeza.ai.chatgpt

import android.app.Activity
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @Test
    fun startsFromLauncher() {
        val app = RuntimeEnvironment.getApplication()
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val clazz = Class.forName(intent.component!!.className) as Class<Activity>
        val activity = Robolectric.buildActivity(clazz, intent).setup().get()
        ShadowLooper.idleMainLooper()
        println(activity)
        assertTrue(activity is com.lanmeza.ai.chatgpt.dashboard.DashboardActivity)
    }
}
