/*
 * Exercises the account flows through Robolectric: login by email, Google and Facebook, sign-up,
 * password reset, the terms links, the login-required gate and logout. Most tests reach the login
 * screen the way a user does, from the dashboard's settings tab. Each step follows navigation by
 * rebuilding the next screen from the intent the previous one fired. Outcomes are checked in
 * SessionState, the shared preferences, the backend's recorded calls and the snackbar text on
 * screen.
 */
package com.lanmeza.ai.chatgpt

import android.accounts.Account
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Parcelable
import android.text.Spanned
import android.text.method.PasswordTransformationMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.EditText
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import backend.AppHost
import backend.BackendServer

import com.facebook.AccessToken
import com.facebook.AccessTokenSource
import com.facebook.FacebookSdk
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.common.api.Status
import com.lanmeza.ai.chatgpt.appconfig.AppConfigDetail
import com.lanmeza.ai.chatgpt.dashboard.DashboardActivity
import com.lanmeza.ai.chatgpt.login.ForgotPasswordActivity
import com.lanmeza.ai.chatgpt.login.LoginActivity
import com.lanmeza.ai.chatgpt.login.LoginRequiredActivity
import com.lanmeza.ai.chatgpt.login.RegisterUserActivity
import com.lanmeza.ai.chatgpt.login.TermsAndConditionWebView
import com.lanmeza.ai.chatgpt.utils.LanguagePack
import com.lanmeza.ai.chatgpt.utils.SessionState

import java.io.File
import java.nio.file.Files

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

import unnamed.AppConstants

class AccountJobsTest : AppTestBase() {

    /**
     * Opens the same private preferences file the app writes, through the application instance, so
     * the test sees what the app stored.
     */
    private fun preferences() = AiMainApp.instance.getSharedPreferences(AppConstants.PREFERENCES_FILE, Context.MODE_PRIVATE)

    private fun <T : Activity> open(from: Activity, expected: Class<T>): T {
        // nextStartedActivity consumes the intent, so each call moves on to the next started
        // screen. The class check fails at once when navigation went somewhere else.
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(expected.name, intent.component!!.className)
        // setup() runs create, start and resume, so the returned activity has its views laid out
        // and its listeners attached.
        return Robolectric.buildActivity(expected, intent).setup().get()
    }

    /** Launcher, settings tab, its login row: the login screen as the user reaches it. */
    private fun loginScreenFromStart(): LoginActivity {
        val dashboard = AppHost.launch().get()
        // Switching tabs posts fragment work to the main looper. idle() runs that work so the
        // settings rows exist before the next click.
        dashboard.findViewById<View>(R.id.tab_settings).performClick()
        idle()
        dashboard.findViewById<View>(R.id.btnLoginSignUp).performClick()
        return open(dashboard, LoginActivity::class.java)
    }

    /**
     * Each pair is a view id and its text. setText fires the screen's text watchers just as typing
     * does, which is what enables or disables the login button.
     */
    private fun type(activity: Activity, vararg fields: Pair<Int, String>) =
        fields.forEach { (id, text) -> activity.findViewById<EditText>(id).setText(text) }

    @Test
    fun loginWithEmailStoresTheSessionAndOpensTheDashboard() {
        val login = loginScreenFromStart()
        type(login, R.id.login_email_id_edit_text to "demo@example.com", R.id.login_password_edit_text to "demo1234")
        login.findViewById<View>(R.id.login_button).performClick()
        // Login finishes on background threads. Waiting for both a started activity and a recorded
        // push token keeps the checks below from racing the token upload.
        waitFor { shadowOf(login).peekNextStartedActivity() != null && backend.pushTokens.isNotEmpty() }

        val session = SessionState.getInstance()
        // The session id is stored as the whole cookie pair, name included, which is why it starts
        // with PHPSESSID=.
        assertTrue(session.isLoggedIn && session.token!!.isNotEmpty() && session.sessionId!!.startsWith("PHPSESSID="))
        assertEquals(listOf("1", "Demo User", "demo", "demo@example.com"), listOf(session.userId, session.displayName, session.userName, session.email))
        // The login must also persist: LOGIN_STATUS and TOKEN are read back under the enum names
        // the app uses as keys.
        assertTrue(preferences().getBoolean(AppConstants.PREFERENCES.LOGIN_STATUS.toString(), false))
        assertEquals(session.token, preferences().getString(AppConstants.PREFERENCES.TOKEN.toString(), null))
        assertNotNull(LanguagePack.getInstance().languageData)
        assertTrue(session.isTokenSent && backend.pushTokens.containsKey("1"))
        // The wait above only peeked, so nextStartedActivity here returns the first screen
        // started, and it must be the dashboard.
        assertEquals(DashboardActivity::class.java.name, shadowOf(login).nextStartedActivity.component!!.className)
        // The login screen finishes, so back does not return to it.
        assertTrue(login.isFinishing)
    }

    @Test
    fun loginScreenRules() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        val button = login.findViewById<View>(R.id.login_button)
        val password = login.findViewById<EditText>(R.id.login_password_edit_text)
        // The button starts disabled and enables only once both fields hold text. A one-letter
        // password is enough, so length is not checked at this point.
        assertFalse(button.isEnabled)
        type(login, R.id.login_email_id_edit_text to "demo")
        assertFalse(button.isEnabled)
        type(login, R.id.login_password_edit_text to "x")
        assertTrue(button.isEnabled)

        val toggle = login.findViewById<TextView>(R.id.tvShowHidePassword)
        // Each tap flips the label and turns the password masking on or off, so two taps return to
        // the starting state.
        toggle.performClick()
        assertEquals("Hide", toggle.text.toString())
        assertFalse(password.transformationMethod is PasswordTransformationMethod)
        toggle.performClick()
        assertEquals("Show", toggle.text.toString())
        assertTrue(password.transformationMethod is PasswordTransformationMethod)

        val layout = login.findViewById<View>(R.id.login_password_layout)
        // onFocusChange is called directly to swap the field frame's background between the
        // focused and normal drawables. createdFromResId shows which drawable was loaded.
        login.onFocusChange(password, true)
        assertEquals(R.drawable.rounded_edittext_focussed, shadowOf(layout.background).createdFromResId)
        login.onFocusChange(password, false)
        assertEquals(R.drawable.rounded_edittext_normal, shadowOf(layout.background).createdFromResId)
    }

    @Test
    fun loginErrorsWrongPasswordDeadBackendAndFailingLanguageFile() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        type(login, R.id.login_email_id_edit_text to "demo", R.id.login_password_edit_text to "nope")
        login.findViewById<View>(R.id.login_button).performClick()
        // A wrong password shows the backend's refusal and leaves the session logged out.
        assertEquals("Username/Email or Password not matched", snackbarText(login))
        assertFalse(SessionState.getInstance().isLoggedIn)

        // With the server stopped the request fails, and the app reports it as a connection
        // problem.
        backend.stop()
        login.findViewById<View>(R.id.login_button).performClick()
        waitFor { snackbarText(login) == "Please check your internet connection" }

        // The language file fails while the network is up: the login stops and says so.
        val data = Files.createTempDirectory("data").toFile()
        // The backend's data is copied into a temp directory, so one file can be removed without
        // touching the data other tests use.
        File("stubs/backend/data").copyRecursively(data, true)
        File(data, "language_en.json").delete()
        // The new server has its own address, so BASE_URL must point at it before the next
        // request. backend is reassigned so that stopBackend stops this instance.
        backend = BackendServer(data).start().also { AppConstants.BASE_URL = it.baseUrl }
        val network = login.getSystemService(ConnectivityManager::class.java)
        // Adding the internet capability lets the app's connectivity check pass, so the failure
        // seen next comes from the missing language file and not from the network.
        shadowOf(network.getNetworkCapabilities(network.activeNetwork)).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        type(login, R.id.login_password_edit_text to "demo1234")
        login.findViewById<View>(R.id.login_button).performClick()
        // The spinner going away marks the end of the attempt. Only then is the message read, and
        // it is the same connection message shown for a dead server.
        waitFor { login.findViewById<View>(R.id.loadingSpinner).visibility == View.GONE }
        assertEquals("Please check your internet connection", snackbarText(login))
        assertFalse(SessionState.getInstance().isLoggedIn)
    }

    @Test
    fun signUpWithEmailCreatesTheAccountAndRefusesATakenOne() {
        val login = loginScreenFromStart()
        login.findViewById<View>(R.id.sign_up_with_email_text_view).performClick()
        val register = open(login, RegisterUserActivity::class.java)
        type(register, R.id.register_name_edit_text to "Ann", R.id.register_username_edit_text to "ann",
            R.id.register_email_edit_text to "ann@example.com", R.id.register_password_edit_text to "secret1")
        register.findViewById<View>(R.id.register_button).performClick()
        // Registration runs asynchronously. On success the app returns to the login screen, and
        // the message shows there, not on the register screen.
        waitFor { shadowOf(register).peekNextStartedActivity() != null }
        val back = open(register, LoginActivity::class.java)
        assertEquals("Your account has been created", snackbarText(back))

        // The second attempt reuses the email with a new username, so the refusal comes from the
        // email alone.
        val again = Robolectric.buildActivity(RegisterUserActivity::class.java).setup().get()
        type(again, R.id.register_name_edit_text to "Ann", R.id.register_username_edit_text to "ann2",
            R.id.register_email_edit_text to "ann@example.com", R.id.register_password_edit_text to "secret1")
        again.findViewById<View>(R.id.register_button).performClick()
        assertEquals("Username or email is already occupied", snackbarText(again))
    }

    @Test
    fun forgotPasswordReachesTheBackendAndRefusesAnUnknownEmail() {
        val login = loginScreenFromStart()
        login.findViewById<View>(R.id.login_forgot_password).performClick()
        val forgot = open(login, ForgotPasswordActivity::class.java)
        type(forgot, R.id.forgot_password_email_edit_text to "nobody@example.com")
        forgot.findViewById<View>(R.id.forgot_password_button).performClick()
        // An unknown email is refused while the screen stays where it is.
        assertEquals("No account uses this email", snackbarText(forgot))

        type(forgot, R.id.forgot_password_email_edit_text to "demo@example.com")
        forgot.findViewById<View>(R.id.forgot_password_button).performClick()
        waitFor { shadowOf(forgot).peekNextStartedActivity() != null }
        // backend.passwordResets records each email a reset was requested for. A single entry
        // shows the refused email triggered no reset.
        assertEquals(listOf("demo@example.com"), backend.passwordResets)
        assertEquals("A password reset link has been sent to demo@example.com", snackbarText(open(forgot, LoginActivity::class.java)))
    }

    @Test
    fun googleSignInRegistersTheAccountItYields() {
        val login = loginScreenFromStart()
        val button = login.findViewById<View>(R.id.google_sign_in_button)
        button.performClick()
        var started = shadowOf(login).nextStartedActivityForResult
        // Google sign-in starts for a result with RC_SIGN_IN. receiveResult feeds back what the
        // sign-in screen would return.
        assertEquals(LoginActivity.RC_SIGN_IN, started.requestCode)
        // A cancelled result carries no data and shows the cancel message.
        shadowOf(login).receiveResult(started.intent, Activity.RESULT_CANCELED, null)
        assertEquals("You have cancelled Google login, please login to continue", snackbarText(login))

        button.performClick()
        started = shadowOf(login).nextStartedActivityForResult
        // The extras under these keys make the sign-in result a success, carrying an account for
        // the demo email.
        val result = Intent().putExtra("googleSignInStatus", Status.RESULT_SUCCESS)
            .putExtra("googleSignInAccount", GoogleSignInAccount.fromAccount(Account("demo@example.com", "com.google")))
        shadowOf(login).receiveResult(started.intent, Activity.RESULT_OK, result)
        waitFor { SessionState.getInstance().isLoggedIn }
        // The user id matches the one email login gives the same address, so the backend resolves
        // to the existing account.
        assertEquals("1", SessionState.getInstance().userId)
    }

    @Test
    fun facebookLoginRegistersTheFacebookUserAndReportsACancel() {
        val login = loginScreenFromStart()
        val button = login.findViewById<View>(R.id.login_with_facebook)
        button.performClick()
        var started = shadowOf(login).nextStartedActivityForResult
        shadowOf(login).receiveResult(started.intent, Activity.RESULT_CANCELED, null)
        assertEquals("You have cancelled facebook login, please login to continue", snackbarText(login))

        // FacebookActivity answers with a token that Facebook issued to this user for the request it was given.
        button.performClick()
        started = shadowOf(login).nextStartedActivityForResult
        // The first AccessToken argument is the token string, taken here from graph.signIn with
        // the user's id, name and email. The app id, user id and granted permissions complete the
        // token.
        val token = AccessToken(graph.signIn("9876", "Fay Book", "fay@book.test"), FacebookSdk.getApplicationId(), "9876",
            listOf("public_profile", "email"), null, null, AccessTokenSource.FACEBOOK_APPLICATION_WEB, null, null, null)
        // The started intent carries the login request the SDK built, and the result must be made
        // for that same request.
        val request = started.intent.getBundleExtra("com.facebook.LoginFragment:Request")!!.getParcelable<Parcelable>("request")!!
        // LoginClient.Result.createTokenResult is not public, so reflection builds the Parcelable
        // result the Facebook login screen would hand back.
        val result = Class.forName("com.facebook.login.LoginClient\$Result").getDeclaredMethod("createTokenResult", request.javaClass, AccessToken::class.java)
            .apply { isAccessible = true }.invoke(null, request, token) as Parcelable
        shadowOf(login).receiveResult(started.intent, Activity.RESULT_OK, Intent().putExtra("com.facebook.LoginFragment:Result", result))
        // The wait also requires the current Facebook access token to be null, so the checks run
        // after the app has cleared it.
        waitFor { SessionState.getInstance().isLoggedIn && AccessToken.getCurrentAccessToken() == null }

        val session = SessionState.getInstance()
        // Only the username's prefix is checked. The display name and email must match the Graph
        // user exactly.
        assertTrue(session.userName!!.startsWith("fay") && session.token!!.isNotEmpty())
        assertEquals(listOf("Fay Book", "fay@book.test"), listOf(session.displayName, session.email))
        assertNotNull(LanguagePack.getInstance().languageData)
        assertEquals(DashboardActivity::class.java.name, shadowOf(login).nextStartedActivity.component!!.className)
    }

    @Test
    fun socialButtonsFollowTheAppConfig() {
        // initialize parses the config JSON. A login flag of 1 shows its button and 0 hides it.
        // With one button visible the divider shows, and with none it is hidden.
        AppConfigDetail.initialize("""{"google_login":1,"facebook_login":0}""")
        // A new LoginActivity is built after each initialize, so the screen reads the flags
        // afresh.
        var login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        assertEquals(View.VISIBLE, login.findViewById<View>(R.id.google_sign_in_button).visibility)
        assertEquals(View.GONE, login.findViewById<View>(R.id.login_with_facebook).visibility)
        assertEquals(View.VISIBLE, login.findViewById<View>(R.id.optionDivider).visibility)
        AppConfigDetail.initialize("""{"google_login":0,"facebook_login":0}""")
        login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        assertEquals(View.GONE, login.findViewById<View>(R.id.google_sign_in_button).visibility)
        assertEquals(View.GONE, login.findViewById<View>(R.id.optionDivider).visibility)
    }

    @Test
    fun termsAndPrivacyLinksOpenTheirPages() {
        val login = loginScreenFromStart()
        val sentence = login.findViewById<TextView>(R.id.login_terms_condition)
        val text = sentence.text as Spanned
        // Sorting by start offset puts the spans in the order they appear in the sentence, to
        // match the expected list.
        val spans = text.getSpans(0, text.length, ClickableSpan::class.java).sortedBy { text.getSpanStart(it) }
        assertEquals(listOf("Terms & Conditions", "Privacy Policy"),
            spans.map { text.substring(text.getSpanStart(it), text.getSpanEnd(it)) })
        val expected = listOf("Terms & Conditions" to "https://ai-builder.example/terms", "Privacy Policy" to "https://ai-builder.example/privacy")
        // Each link click starts the web view screen. Its title and the URL its WebView loaded
        // must match that link.
        spans.zip(expected).forEach { (span, page) ->
            span.onClick(sentence)
            val terms = open(login, TermsAndConditionWebView::class.java)
            assertEquals(page.first, terms.findViewById<TextView>(R.id.terms_condition_title_text_view).text.toString())
            assertEquals(page.second, shadowOf(terms.findViewById<android.webkit.WebView>(R.id.terms_condition_web_view)).lastLoadedUrl)
        }

        // The settings terms row passes the same terms URL to the next screen, in the bundle under
        // terms_condition_url.
        val dashboard = AppHost.launch().get()
        dashboard.findViewById<View>(R.id.tab_settings).performClick()
        idle()
        dashboard.findViewById<View>(R.id.settings_terms_condition_frame).performClick()
        assertEquals("https://ai-builder.example/terms",
            shadowOf(dashboard).nextStartedActivity.getBundleExtra("bundle")!!.getString("terms_condition_url"))
    }

    @Test
    fun loginRequiredLeadsToLogin() {
        val dashboard = AppHost.launch().get()
        dashboard.findViewById<View>(R.id.tab_settings).performClick()
        idle()
        // While logged out, the transactions row leads to LoginRequiredActivity, and that screen's
        // button opens login.
        dashboard.findViewById<View>(R.id.settings_transaction_frame).performClick()
        val required = open(dashboard, LoginRequiredActivity::class.java)
        required.findViewById<View>(R.id.login_required_button).performClick()
        open(required, LoginActivity::class.java)
    }

    @Test
    fun logoutAsksFirstThenClearsTheSession() {
        val dashboard = logIn()
        dashboard.findViewById<View>(R.id.tab_settings).performClick()
        idle()
        // While logged in, this button asks for confirmation first. The negative choice keeps the
        // session and starts nothing.
        dashboard.findViewById<View>(R.id.btnLoginSignUp).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        idle()
        assertTrue(SessionState.getInstance().isLoggedIn)
        assertNull(shadowOf(dashboard).peekNextStartedActivity())

        // Confirming clears the token from both SessionState and preferences. It then opens login
        // with CLEAR_TOP and finishes the dashboard, so back cannot return to it.
        dashboard.findViewById<View>(R.id.btnLoginSignUp).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertFalse(SessionState.getInstance().isLoggedIn)
        assertNull(SessionState.getInstance().token)
        assertFalse(preferences().contains(AppConstants.PREFERENCES.TOKEN.toString()))
        val next = shadowOf(dashboard).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, next.component!!.className)
        assertTrue(next.flags and Intent.FLAG_ACTIVITY_CLEAR_TOP != 0)
        assertTrue(dashboard.isFinishing)
    }
}
