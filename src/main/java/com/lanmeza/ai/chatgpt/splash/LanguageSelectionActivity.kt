/*
 * Drives a language change from a tap in the list to a fresh dashboard. The chosen language is
 * first stored in the session and in preferences. Then the language pack is loaded, and its
 * completion fetches the config for that code. Only after that does the dashboard start again as a
 * new task.
 */
package com.lanmeza.ai.chatgpt.splash

import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView

import com.lanmeza.ai.chatgpt.R
import com.lanmeza.ai.chatgpt.activities.AiBuilderActivity
import com.lanmeza.ai.chatgpt.appconfig.AppConfigDetail
import com.lanmeza.ai.chatgpt.appconfig.AppConfigModel
import com.lanmeza.ai.chatgpt.dashboard.DashboardActivity
import com.lanmeza.ai.chatgpt.utils.LanguagePack
import com.lanmeza.ai.chatgpt.utils.SessionState

import unnamed.AppConstants

/**
 * Lists the app config's languages. A choice is kept, its language pack and app config are
 * fetched, and the dashboard opens again in that language.
 */
class LanguageSelectionActivity : AiBuilderActivity() {

    override fun setLayoutView(): Int = R.layout.activity_language_selection

    override fun initialize(savedInstanceState: Bundle?) {
        // Without a loaded config the list is empty.
        val languages = AppConfigDetail.appConfig?.languages ?: emptyList()
        val listView = findViewById<ListView>(R.id.language_list_view)
        listView.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, languages.map { it.name })
        // The position indexes the same list that built the adapter, so names and languages line
        // up.
        listView.setOnItemClickListener { _, _, position, _ -> selectLanguage(languages[position]) }
    }

    private fun selectLanguage(language: AppConfigModel.Language) {
        val session = SessionState.getInstance()
        session.selectedLanguage = language.name
        session.selectedLanguageCode = language.code
        session.selectedLanguageDirection = language.direction
        session.saveValuesToPreferences(this, AppConstants.PREFERENCES.SELECTED_LANGUAGE.toString(), language.name)
        session.saveValuesToPreferences(this, AppConstants.PREFERENCES.SELECTED_LANGUAGE_CODE.toString(), language.code)
        session.saveValuesToPreferences(this, AppConstants.PREFERENCES.SELECTED_LANGUAGE_DIRECTION.toString(), language.direction)
        // The fetch is nested in the pack's callback, so the dashboard opens only after both steps
        // have finished.
        LanguagePack.getInstance().getLanguagePackData {
            AppConfigDetail.fetch(this, language.code) { openDashboard() }
        }
    }

    private fun openDashboard() {
        // Opened with the clear-top and new-task flags, and this screen then closes, so back does
        // not return to the list.
        startActivity(DashboardActivity::class.java, true)
        finish()
    }
}
