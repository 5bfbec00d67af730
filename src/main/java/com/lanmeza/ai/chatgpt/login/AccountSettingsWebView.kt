/*
 * Reuses the account dashboard screen and swaps only the page address and the title resource.
 */
package com.lanmeza.ai.chatgpt.login

import com.lanmeza.ai.chatgpt.R

/**
 * The web app's account settings page.
 */
class AccountSettingsWebView : AccountDashboardWebView() {
    override val pageUrl = "https://ai-builder.example/account/settings"
    override val pageTitle = R.string.account_settings
}
