// Stand-in for the code that the Kotlin Android Extensions plugin generates for
// res/layout/activity_login.xml (the plugin does not run on Kotlin 2.x): one accessor per view id.
package kotlinx.android.synthetic.main.activity_login

import android.app.Activity
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.lanmeza.ai.chatgpt.R

/**
 * Each accessor calls findViewById on every use; the plugin's accessors inside an Activity
 * subclass cache each view per activity.
 */
val Activity.login_screen_parent_layout: ConstraintLayout get() = findViewById(R.id.login_screen_parent_layout)
val Activity.log_in_with_email_title_text_view: TextView get() = findViewById(R.id.log_in_with_email_title_text_view)
val Activity.login_email_id_edit_text: EditText get() = findViewById(R.id.login_email_id_edit_text)
val Activity.login_password_layout: LinearLayout get() = findViewById(R.id.login_password_layout)
val Activity.login_password_edit_text: EditText get() = findViewById(R.id.login_password_edit_text)
val Activity.tvShowHidePassword: TextView get() = findViewById(R.id.tvShowHidePassword)
val Activity.login_forgot_password: TextView get() = findViewById(R.id.login_forgot_password)
val Activity.login_button: Button get() = findViewById(R.id.login_button)
val Activity.sign_up_with_email_text_view: TextView get() = findViewById(R.id.sign_up_with_email_text_view)
val Activity.optionDivider: TextView get() = findViewById(R.id.optionDivider)
val Activity.google_sign_in_button: Button get() = findViewById(R.id.google_sign_in_button)
val Activity.login_with_facebook: Button get() = findViewById(R.id.login_with_facebook)
val Activity.login_terms_condition: TextView get() = findViewById(R.id.login_terms_condition)
val Activity.loadingSpinner: ProgressBar get() = findViewById(R.id.loadingSpinner)
