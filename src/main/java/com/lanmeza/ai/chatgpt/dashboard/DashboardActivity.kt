/*
 * Runs the main screen as one fragment container, switched by three tab views. Every tab click
 * replaces the current page with a new fragment instance, so a tab's state is not kept across
 * switches. Back presses and activity results go to the page in front, which is found by looking
 * one level into the shown tab's child fragments.
 */
package com.lanmeza.ai.chatgpt.dashboard

import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.fragment.app.Fragment

import com.lanmeza.ai.chatgpt.R
import com.lanmeza.ai.chatgpt.activities.AiBuilderActivity
import com.lanmeza.ai.chatgpt.activities.IOnBackPressed
import com.lanmeza.ai.chatgpt.appconfig.AppConfigDetail
import com.lanmeza.ai.chatgpt.settings.SettingsFragment
import com.lanmeza.ai.chatgpt.speech.SpeechFragment
import com.lanmeza.ai.chatgpt.template.TemplateFragment
import com.lanmeza.ai.chatgpt.utils.SessionState

/**
 * The launcher: templates, speech and settings under a tab bar. The stored app config applies at
 * once, and a fresh one is fetched for the selected language.
 */
class DashboardActivity : AiBuilderActivity(), View.OnClickListener {

    override fun setLayoutView(): Int = R.layout.activity_dashboard

    override fun initialize(savedInstanceState: Bundle?) {
        findViewById<View>(R.id.tab_templates).setOnClickListener(this)
        findViewById<View>(R.id.tab_speech).setOnClickListener(this)
        findViewById<View>(R.id.tab_settings).setOnClickListener(this)
        // restore runs first so the stored values apply at once; fetch answers later over the
        // network and overwrites them.
        AppConfigDetail.restore(this)
        AppConfigDetail.fetch(this, SessionState.getInstance().selectedLanguageCode)
        // On recreation the fragment manager restores the previous tab itself, so adding one here
        // would replace it.
        if (savedInstanceState == null) {
            showFragment(TemplateFragment())
        }
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.tab_templates -> showFragment(TemplateFragment())
            R.id.tab_speech -> showFragment(SpeechFragment())
            R.id.tab_settings -> showFragment(SettingsFragment())
        }
    }

    /**
     * replace drops the previous tab and the transaction is not added to the back stack, so back
     * never returns to an earlier tab.
     */
    private fun showFragment(fragment: Fragment) {
        supportFragmentManager.beginTransaction()
            .replace(R.id.dashboard_fragment_container, fragment)
            .commit()
    }

    /**
     * The page in front: a template's details inside the templates tab, else the shown tab.
     */
    private fun shownPage(): Fragment? {
        val shown = supportFragmentManager.findFragmentById(R.id.dashboard_fragment_container)
        // When the tab holds no fragment in child_fragment_container, the tab itself is returned.
        return shown?.childFragmentManager?.findFragmentById(R.id.child_fragment_container) ?: shown
    }

    /**
     * The shown page handles back first; the screen is left only when that page has nothing more
     * to go back to.
     */
    override fun onBackPressed() {
        val page = shownPage()
        // A page that is not an IOnBackPressed gets the default back at once. An IOnBackPressed
        // page that returns false keeps the screen open.
        if (page !is IOnBackPressed || page.onBackPressed()) {
            super.onBackPressed()
        }
    }

    /**
     * The pages' web views ask for files through this activity, so their results go back to the page.
     */
    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        shownPage()?.onActivityResult(requestCode, resultCode, data)
    }
}
