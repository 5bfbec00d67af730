/*
 * A gate screen shown in place of a page that needs an account.
 */
package com.lanmeza.ai.chatgpt.login

import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.lanmeza.ai.chatgpt.R
import com.lanmeza.ai.chatgpt.activities.AiBuilderActivity
import com.lanmeza.ai.chatgpt.utils.LanguagePack

/**
 * Tells a logged-out user that the page needs an account and leads to the login screen, handing on
 * the bundle it was opened with.
 */
class LoginRequiredActivity : AiBuilderActivity(), View.OnClickListener {

    override fun setLayoutView(): Int = R.layout.activity_login_required

    override fun initialize(savedInstanceState: Bundle?) {
        findViewById<TextView>(R.id.login_required_text_view).text =
            LanguagePack.getString(getString(R.string.login_required))
        findViewById<View>(R.id.login_required_button).setOnClickListener(this)
    }

    override fun onClick(view: View?) {
        if (view?.id == R.id.login_required_button) {
            // The bundle this screen received is passed on unchanged, or null when there was none,
            // so LoginActivity sees what the original caller sent.
            startActivity(LoginActivity::class.java, false, intent.getBundleExtra("bundle"))
            // Finished so that going back from the login screen does not land on this gate again.
            finish()
        }
    }
}
