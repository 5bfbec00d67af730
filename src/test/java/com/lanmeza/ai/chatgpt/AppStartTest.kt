/*
 * Checks a cold start: the launcher reaches DashboardActivity with TemplateFragment in its
 * container, and then the template list and the app config load from the backend.
 */
package com.lanmeza.ai.chatgpt

import androidx.recyclerview.widget.RecyclerView

import backend.AppHost

import com.lanmeza.ai.chatgpt.dashboard.DashboardActivity
import com.lanmeza.ai.chatgpt.template.TemplateFragment
import com.lanmeza.ai.chatgpt.utils.SessionState

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class AppStartTest : AppTestBase() {

    @Test
    fun launcherOpensDashboardWithTemplatesAndAppliesConfig() {
        val activity = AppHost.launch().get() as DashboardActivity
        val shown = activity.supportFragmentManager.findFragmentById(R.id.dashboard_fragment_container)
        assertTrue(shown is TemplateFragment)
        val list = activity.findViewById<RecyclerView>(R.id.template_list_recycler)
        // Both loads finish off the main thread, so the test polls until the list holds seven
        // templates and the config has set the terms URL. The other config values are read only
        // after that.
        waitFor { list.adapter?.itemCount == 7 && SessionState.getInstance().termsConditionUrl != null }
        assertEquals("https://ai-builder.example/privacy", SessionState.getInstance().privacyPolicyUrl)
        assertTrue(SessionState.getInstance().googleLogin && SessionState.getInstance().isPayStackActive)
    }
}
