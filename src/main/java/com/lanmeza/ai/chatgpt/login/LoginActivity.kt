/*
 * Runs the login screen, with username and password login plus Facebook or Google sign-in, where a
 * social sign-in registers a server account with generated credentials. Every path that succeeds
 * ends the same way. The server's user fields and session cookie are copied into the SessionState
 * singleton and its preferences, the language pack is fetched with Volley, the user is marked
 * logged in, and the dashboard opens. Google results come back under RC_SIGN_IN, and every other
 * activity result goes to the Facebook CallbackManager, which only exists after the Facebook
 * button was tapped. The loading spinner is shown when a request starts and is removed on each
 * branch that ends the flow.
 */
package com.lanmeza.ai.chatgpt.login

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.Spannable
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.LinkMovementMethod
import android.text.method.PasswordTransformationMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.View

import com.android.volley.Request
import com.android.volley.toolbox.JsonArrayRequest
import com.android.volley.toolbox.Volley
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.GraphRequest
import com.facebook.HttpMethod
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.Task
import com.lanmeza.ai.chatgpt.R
import com.lanmeza.ai.chatgpt.activities.AiBuilderActivity
import com.lanmeza.ai.chatgpt.dashboard.DashboardActivity
import com.lanmeza.ai.chatgpt.utils.LanguagePack
import com.lanmeza.ai.chatgpt.utils.SessionState
import com.lanmeza.ai.chatgpt.utils.Utility
import com.lanmeza.ai.chatgpt.utils.sendTokenToServer
import com.lanmeza.ai.chatgpt.webservices.RetrofitController
import com.lanmeza.ai.chatgpt.webservices.login.UserLoginData
import com.lanmeza.ai.chatgpt.webservices.login.UserLoginStatus
import com.lanmeza.ai.chatgpt.webservices.registration.UserRegistrationData
import com.lanmeza.ai.chatgpt.webservices.registration.UserRegistrationStatus

import java.util.Arrays
import java.util.UUID

import kotlin.random.Random

import kotlinx.android.synthetic.main.activity_login.*

import org.json.JSONArray

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import unnamed.AppConstants

/**
 * The activity is its own click, text-change and focus listener, so the overridden callbacks below
 * are shared by several views and tell them apart by id or by doing the same thing for all.
 */
class LoginActivity : AiBuilderActivity(), View.OnClickListener, TextWatcher, View.OnFocusChangeListener {

    /**
     * Stays null until loginWithFacebook creates it, and onActivityResult only forwards results to
     * it when it is non-null.
     */
    private var callbackManager: CallbackManager? = null
    /**
     * Assigned in setUpGoogleLogin during initialize, so googleSignIn and googleSignOut must not
     * run before initialize.
     */
    private lateinit var mGoogleSignInClient: GoogleSignInClient
    /**
     * False means the password is masked; the show/hide branch of onClick reads it and then flips
     * it.
     */
    private var isPasswordShown:Boolean = false


    companion object {
        /**
         * Request code given to startActivityForResult in googleSignIn and matched in
         * onActivityResult to tell Google results apart from Facebook ones.
         */
        const val RC_SIGN_IN = 9001
    }

    override fun setLayoutView(): Int = R.layout.activity_login

    /**
     * Wires listeners, sets localized labels, sets up Google sign-in, builds the terms text and
     * hides any social options that are switched off.
     */
    override fun initialize(savedInstanceState: Bundle?) {
        // A caller can pass a message inside a nested "bundle" extra, and it is shown as a
        // snackbar as soon as the screen opens.
        if ((intent!=null) && (intent.hasExtra("bundle"))){
            val bundle:Bundle = intent.getBundleExtra("bundle")!!
            val msg = bundle.getString("message")
            if (msg != null) {
                Utility.showSnackBar(login_screen_parent_layout, msg, this)
            }
        }

        sign_up_with_email_text_view.setOnClickListener(this)
        login_with_facebook.setOnClickListener(this)
        login_forgot_password.setOnClickListener(this)
        setUpGoogleLogin()
        // Each label uses the resource string as a key into LanguagePack, so the text shown comes
        // from the language pack and not from resources directly.
        sign_up_with_email_text_view.text = LanguagePack.getString(getString(R.string.sign_up_with_email))
        log_in_with_email_title_text_view.text = LanguagePack.getString(getString(R.string.login_with_email))
        login_email_id_edit_text.hint = LanguagePack.getString(getString(R.string.email_username))
        login_password_edit_text.hint = LanguagePack.getString(getString(R.string.password))
        tvShowHidePassword.text = LanguagePack.getString(getString(R.string.show))
        login_forgot_password.text = LanguagePack.getString(getString(R.string.forget_password))
        login_button.text = LanguagePack.getString(getString(R.string.log_in))


        // Both fields report to afterTextChanged, which keeps the login button disabled until each
        // field has text.
        login_email_id_edit_text.addTextChangedListener(this)
        login_password_edit_text.addTextChangedListener(this)

        // Only the password field gets the focus listener, which swaps the background of its
        // wrapping layout.
        login_password_edit_text.onFocusChangeListener = this;
        setTermsAndCondition()
        checkSocialLogin()
    }

    /**
     * Reads the googleLogin and facebookLogin flags from SessionState. Example: googleLogin true
     * and facebookLogin false hides the Facebook button but keeps the divider, and the divider
     * goes only when both are false.
     */
    private fun checkSocialLogin() {

        if(!SessionState.getInstance().googleLogin){
            google_sign_in_button.visibility = View.GONE
        }
        if(!SessionState.getInstance().facebookLogin){
            login_with_facebook.visibility = View.GONE
        }
        if ((!SessionState.getInstance().facebookLogin) and (!SessionState.getInstance().googleLogin)){
            optionDivider.visibility = View.GONE
        }
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {
        // Runs after every edit in either field, and the non-short-circuit `and` always checks
        // both. Example: email "a" with an empty password leaves the button disabled.
        login_button.isEnabled = (Utility.hasText(login_email_id_edit_text)) and (Utility.hasText(login_password_edit_text))
    }

    private fun setUpGoogleLogin() {
        // Default sign-in plus the email scope; registration later runs only when the account
        // returns an email.
        val gso =  GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestEmail()
            .build()

        mGoogleSignInClient = GoogleSignIn.getClient(this, gso)

        // A tap starts the Google sign-in intent, whose result comes back through
        // onActivityResult.
        google_sign_in_button?.setOnClickListener {
            googleSignIn()
        }
    }

    /**
     * Gives the password wrapper its focused look while the field has focus and its normal look
     * otherwise.
     */
    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        if(hasFocus){
            login_password_layout.setBackgroundResource(R.drawable.rounded_edittext_focussed)
        }
        else
        {
            login_password_layout.setBackgroundResource(R.drawable.rounded_edittext_normal)
        }
    }

    override fun onClick(view: View?) {
        // Dispatches on view id, and a null view matches no branch, so nothing happens.
        when (view?.id) {
            R.id.manual_login_screen_back -> {
                onBackPressed()
            }
            R.id.sign_up_with_email_text_view -> {
                startActivity(RegisterUserActivity::class.java, false)
            }
            R.id.login_forgot_password -> {
                startActivity(ForgotPasswordActivity::class.java, false)
            }
            R.id.login_with_facebook -> {
                loginWithFacebook()
            }
            R.id.tvShowHidePassword -> {
                // The label names the action the next tap will perform.
                // HideReturnsTransformationMethod shows the plain text and
                // PasswordTransformationMethod masks it again.
                if(!isPasswordShown){
                    tvShowHidePassword.text = LanguagePack.getString(getString(R.string.hide))
                    login_password_edit_text.transformationMethod = HideReturnsTransformationMethod.getInstance()
                }
                else
                {
                    tvShowHidePassword.text = LanguagePack.getString(getString(R.string.show))
                    login_password_edit_text.transformationMethod = PasswordTransformationMethod.getInstance()
                }
                // Swapping the transformation method can move the cursor, so it is put back at the
                // end of the text.
                login_password_edit_text.setSelection(login_password_edit_text.text.length);
                // Flipped only after the UI update, so the branch above acts on the old state.
                isPasswordShown = !isPasswordShown
            }
            R.id.login_button -> {
                // The one email/username field fills both the email and username parameters.
                loginUser(
                    login_email_id_edit_text.text.toString(),
                    login_email_id_edit_text.text.toString(),
                    login_password_edit_text.text.toString()
                )
            }
        }
    }
    /**
     * A fresh CallbackManager is created on every tap and the callback is registered on it.
     * Facebook's result arrives through onActivityResult, which forwards it here. On success a
     * Graph "me" request fetches id, name and email and turns them into a registration.
     */
    private fun loginWithFacebook() {
        callbackManager = CallbackManager.Factory.create()
        // Asks for public_profile and email, because the registration step below is skipped
        // without an email.
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "email"))
        LoginManager.getInstance().registerCallback(callbackManager,
            object : FacebookCallback<LoginResult> {
                override fun onSuccess(loginResult: LoginResult) {
                    val request:GraphRequest = GraphRequest.newMeRequest(
                        loginResult.accessToken
                    ) { `object`, response ->
                        if ((`object` != null) && (response != null)) {
                            // The profile picture address is built from the Graph user id and
                            // saved to the session and preferences before registration starts.
                            SessionState.getInstance().profilePicUrl = "https://graph.facebook.com/" + `object`.get("id") + "/picture?type=large"
                            SessionState.getInstance().saveValuesToPreferences(
                                applicationContext,
                                AppConstants.PREFERENCES.PROFILE_PIC.toString(),
                                SessionState.getInstance().profilePicUrl
                            )
                            // Email and name are optional in the Graph response, and each one
                            // falls back to an empty string when missing.
                            val email:String = if (`object`.has("email")){
                                `object`.getString("email")
                            } else {
                                ""
                            }
                            val data = UserRegistrationData()
                            data.email = email
                            val username:String = if (email.isNotEmpty()){
                                val str = email.split("@")
                                val uniq = Random.nextInt(10000,1000000);
                                str[0]+uniq
                            } else {
                                UUID.randomUUID().toString()
                            }
                            data.username = username
                            data.name = if (`object`.has("name")){
                                `object`.getString("name")
                            } else {
                                ""
                            }
                            // The password is a random UUID the user never sees, so this account
                            // is reached through social sign-in again, not manual login.
                            data.password = UUID.randomUUID().toString()
                            data.isFbLogin = "1"
                            // Registration runs only when an email came back; otherwise no further
                            // step runs and no spinner is shown.
                            if(data.email!!.isNotEmpty()){
                                // logoutFromFacebook also shows the spinner, which the
                                // registerUser callbacks remove.
                                logoutFromFacebook()
                                registerUser(data)
                            }

                        }
                    }
                    // The fields parameter limits the Graph response to the id, name and email
                    // read above. The request runs asynchronously, and the callback above handles
                    // its result.
                    val parameters = Bundle()
                    parameters.putString("fields", "id,name,email")
                    request.parameters = parameters
                    request.executeAsync()

                }

                override fun onCancel() {
                    Utility.showSnackBar(login_screen_parent_layout, LanguagePack.getString("You have cancelled facebook login, please login to continue"), this@LoginActivity)
                }

                override fun onError(exception: FacebookException) {
                    Utility.showSnackBar(login_screen_parent_layout, LanguagePack.getString(getString(R.string.some_wrong)), this@LoginActivity)
                }
            })
    }
    /**
     * Routes results to the right flow: RC_SIGN_IN goes to Google and every other code goes to
     * Facebook's CallbackManager.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == RC_SIGN_IN){
            // Any result other than RESULT_OK, including a back press in the chooser, is reported
            // as a cancelled Google login.
            if (resultCode == Activity.RESULT_OK){
                val task = GoogleSignIn.getSignedInAccountFromIntent(data)
                handleGoogleSignInResult(task)
            } else {
                Utility.showSnackBar(login_screen_parent_layout, LanguagePack.getString("You have cancelled Google login, please login to continue"), this)
            }
        } else {
            // Null when the Facebook flow never started on this screen, in which case the result
            // is dropped.
            if (callbackManager != null){
                callbackManager!!.onActivityResult(requestCode, resultCode, data)
            }
        }
    }
    /**
     * Hides the keyboard and shows the spinner. With a current token it sends a DELETE to
     * /me/permissions/, and only in that request's callback clears the token and logs out of
     * LoginManager. Without a token only the spinner is shown.
     */
    private fun logoutFromFacebook() {
        Utility.hideKeyboard(this)
        loadingSpinner.visibility = View.VISIBLE
        if (AccessToken.getCurrentAccessToken() != null) {
            GraphRequest(
                AccessToken.getCurrentAccessToken(),
                "/me/permissions/",
                null,
                HttpMethod.DELETE,
                GraphRequest.Callback {
                    AccessToken.setCurrentAccessToken(null)
                    LoginManager.getInstance().logOut()
                }).executeAsync()
        }
    }

    /**
     * Posts the generated social account data through Retrofit. On a "success" status it stores
     * the session exactly as loginUser does, then fetches the language pack to finish login.
     */
    private fun registerUser(data:UserRegistrationData){
        RetrofitController.registerUser(
            data,
            object : Callback<UserRegistrationStatus> {
                override fun onResponse(
                    call: Call<UserRegistrationStatus?>,
                    response: Response<UserRegistrationStatus?>
                ) {
                    // The spinner is removed before any branch, so on success the language pack
                    // fetch runs without it.
                    Utility.removeProgressBar(loadingSpinner)
                    if (response.isSuccessful and (response.body() != null)) {
                        val regStatus = response.body()!!
                        val status = regStatus.status
                        // Any status other than "success" in a good response is shown as the
                        // username or email already being taken.
                        if ("success" == status){
                            // The session id is the first Set-Cookie header cut at its first
                            // semicolon. Example: "SID=abc; path=/" becomes "SID=abc".
                            val headerResponse: String = response.headers().values("Set-Cookie")[0]
                            val splitSession: String = headerResponse.split(";")[0]

                            SessionState.getInstance().setSessionId(splitSession)
                            // A successful response must carry name, username, email, userId and
                            // token, because each is asserted non-null. Only profilePicture may be
                            // missing, and it becomes an empty string.
                            SessionState.getInstance().setDisplayName(regStatus.name!!)
                            SessionState.getInstance().setUserName(regStatus.username!!)
                            SessionState.getInstance().setEmail(regStatus.email!!)
                            SessionState.getInstance().setUserId(regStatus.userId!!)
                            SessionState.getInstance().token = regStatus.token!!
                            SessionState.getInstance().profilePicUrl = regStatus.profilePicture ?: ""

                            // Each session value is copied into preferences under its
                            // AppConstants.PREFERENCES key.
                            SessionState.getInstance().saveValuesToPreferences(this@LoginActivity, AppConstants.PREFERENCES.SESSION_ID.toString(), SessionState.getInstance().getSessionId())
                            SessionState.getInstance()
                                .saveValuesToPreferences(this@LoginActivity, AppConstants.PREFERENCES.TOKEN.toString(), SessionState.getInstance().token)
                            SessionState.getInstance()
                                .saveValuesToPreferences(this@LoginActivity, AppConstants.PREFERENCES.PROFILE_PIC.toString(), SessionState.getInstance().profilePicUrl)
                            SessionState.getInstance()
                                .saveValuesToPreferences(
                                    this@LoginActivity,
                                    AppConstants.PREFERENCES.USERNAME.toString(),
                                    regStatus.username!!
                                )
                            SessionState.getInstance()
                                .saveValuesToPreferences(this@LoginActivity, AppConstants.PREFERENCES.EMAIL.toString(), regStatus.email!!)
                            SessionState.getInstance()
                                .saveValuesToPreferences(
                                    this@LoginActivity,
                                    AppConstants.PREFERENCES.DISPLAY_NAME.toString(),
                                    regStatus.name!!
                                )
                            SessionState.getInstance()
                                .saveValuesToPreferences(this@LoginActivity, AppConstants.PREFERENCES.USER_ID.toString(), regStatus.userId!!)
                            // Login is complete only once the language pack arrives, and the
                            // dashboard opens from there.
                            fetchLanguagePackDetails()
                        }
                        else
                        {
                            Utility.showSnackBar(login_screen_parent_layout, LanguagePack.getString("Username or email is already occupied"), this@LoginActivity)
                        }
                    } else {
                        // A non-2xx response or an empty body gets the generic error message.
                        Utility.showSnackBar(login_screen_parent_layout, LanguagePack.getString(getString(R.string.some_wrong)), this@LoginActivity)
                    }

                }

                // Called on transport failures such as no connection, and reported as an internet
                // problem.
                override fun onFailure(call: Call<UserRegistrationStatus?>, t: Throwable) {
                    Utility.removeProgressBar(loadingSpinner)
                    Utility.showSnackBar(login_screen_parent_layout, LanguagePack.getString(getString(R.string.internet_issue)), this@LoginActivity)
                }
            })
    }

    /**
     * Builds a new Volley queue on each call and stops it in both listeners once the single
     * request finishes. The retry flag allows one repeat. Example: the first attempt fails while
     * the network is up, so the method runs again with false; if that fails too, the spinner is
     * removed and an error is shown.
     */
    private fun fetchLanguagePackDetails(retry: Boolean = true){
        val mRequestQueue = Volley.newRequestQueue(this)
        val mLanguageFileRequest = JsonArrayRequest(
            Request.Method.GET, AppConstants.BASE_URL + "index.php?action=language_file", null,
            com.android.volley.Response.Listener<JSONArray?> { response ->
                mRequestQueue.stop()
                // The pack is stored both through saveLanguageData and in memory. Only then is
                // isLogin set and saved, so the login flag is never stored without a language
                // pack.
                if (response!=null){
                    LanguagePack.getInstance().saveLanguageData(this,response.toString())
                    LanguagePack.getInstance().languageData = response.toString()
                    SessionState.getInstance().isLogin = true
                    SessionState.getInstance().saveBooleanToPreferences(this, AppConstants.PREFERENCES.LOGIN_STATUS.toString(), SessionState.getInstance().isLogin)
                    moveToDashboard()
                } else {
                    Utility.showSnackBar(login_screen_parent_layout, getString(R.string.internet_issue), this)
                }

            }, com.android.volley.Response.ErrorListener { error ->
                mRequestQueue.stop()
                // Retry once while the network is up, otherwise tell the user
                if(retry && Utility.isNetworkAvailable(this)){
                    fetchLanguagePackDetails(false)
                } else {
                    Utility.removeProgressBar(loadingSpinner)
                    Utility.showSnackBar(login_screen_parent_layout, getString(R.string.internet_issue),this)
                }
            })
        mRequestQueue.add(mLanguageFileRequest)
    }
    /**
     * Sends the token to the server, clears the spinner, confirms success and opens the dashboard.
     * finish() then removes the login screen from the back stack.
     */
    private fun moveToDashboard() {
        sendTokenToServer(this)
        Utility.removeProgressBar(loadingSpinner)
        Utility.showSnackBar(login_screen_parent_layout, LanguagePack.getString("You have successfully logged in"), this)
        startActivity(DashboardActivity::class.java, true)
        finish()
    }

    /**
     * Adds two colored ClickableSpans to the localized privacy text at fixed character offsets:
     * [31, 49) opens the terms and [54, end) opens the privacy policy.
     */
    private fun setTermsAndCondition(){

        val spannableString = Spannable.Factory.getInstance().newSpannable(LanguagePack.getString(getString(R.string.privacy_policy)))
        val startSpan1 = 31
        val endSpan1 = 49
        val startSpan2 = 54
        // Spans are added only when the text has at least 54 characters, and a shorter translation
        // leaves login_terms_condition untouched. Example: a 60-character string gets a second
        // span over characters 54 to 60.
        if(spannableString.isNotEmpty() and (spannableString.length >= startSpan2)){
            spannableString.setSpan(
                object : ClickableSpan() {
                    override fun onClick(view: View) {
                        // Both URLs come from SessionState, so they are read when the link is
                        // tapped, not when the text is built.
                        loadTermsAndConditionWebView(R.string.terms_condition, SessionState.getInstance().termsConditionUrl)
                    }
                }, startSpan1, endSpan1,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )

            spannableString.setSpan(
                object : ClickableSpan() {
                    override fun onClick(view: View) {
                        loadTermsAndConditionWebView(R.string.privacy_text, SessionState.getInstance().privacyPolicyUrl)
                    }
                }, startSpan2, spannableString.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )

            spannableString.setSpan(ForegroundColorSpan(resources.getColor(R.color.colorPrimary)),
                startSpan1,
                endSpan1,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )

            spannableString.setSpan(ForegroundColorSpan(resources.getColor(R.color.colorPrimary)),
                startSpan2,
                spannableString.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            login_terms_condition.text = spannableString
            // LinkMovementMethod is required for taps on a ClickableSpan to reach its onClick.
            login_terms_condition.movementMethod = LinkMovementMethod.getInstance()
        }
    }

    /**
     * Passes the localized title and the URL under the bundle keys that TermsAndConditionWebView
     * is opened with.
     */
    private fun loadTermsAndConditionWebView(titleId:Int, url:String?) {
        val bundle = Bundle()
        bundle.putString("terms_condition_title", LanguagePack.getString(getString(titleId)))
        bundle.putString("terms_condition_url", url)
        startActivity(TermsAndConditionWebView::class.java, false, bundle)
    }

    /**
     * The chosen account is returned to onActivityResult under RC_SIGN_IN.
     */
    private fun googleSignIn() {
        val signInIntent = mGoogleSignInClient.signInIntent
        startActivityForResult(signInIntent,
            RC_SIGN_IN
        )
    }

    /**
     * Signs the Google client out so the signed-in account is not kept after registration starts,
     * and the completion listener does nothing.
     */
    private fun googleSignOut() {
        mGoogleSignInClient.signOut()
            .addOnCompleteListener(this) {
            }
    }

    /**
     * Skips the result if the activity is already finishing. getResult throws ApiException when
     * sign-in failed, and the catch below reports it.
     */
    private fun handleGoogleSignInResult(completedTask: Task<GoogleSignInAccount>) {
        if (!isFinishing) {
            try {
                val account = completedTask.getResult(ApiException::class.java)
                val email = account?.email

                val data = UserRegistrationData()
                data.email = email ?: ""
                // Uses the same username rule as the Facebook flow: local part plus a random
                // number, or a UUID when there is no email.
                val username:String = if (email!=null && email.isNotEmpty()){
                    val str = email.split("@")
                    val uniq = Random.nextInt(10000,1000000);
                    str[0]+uniq
                } else {
                    UUID.randomUUID().toString()
                }
                data.username = username
                data.name = account?.displayName
                data.password = UUID.randomUUID().toString()
                // The flag is set to "1" on this Google path as well, so the server receives the
                // same value for both social sign-ins.
                data.isFbLogin = "1"
                // Shows the spinner here because this path does not go through logoutFromFacebook,
                // then signs out of Google and registers. It does nothing when the account has no
                // email.
                if(data.email!!.isNotEmpty()){
                    loadingSpinner.visibility = View.VISIBLE
                    googleSignOut()
                    registerUser(data)
                }
            } catch (e: ApiException) {
                // Logs the error message and shows the generic failure snackbar.
                Log.d("Ridley", e.message.toString())
                Utility.showSnackBar(login_screen_parent_layout, LanguagePack.getString(getString(R.string.some_wrong)), this)
            }
        }
    }

    /**
     * Hides the keyboard, shows the spinner and posts the credentials. On a "success" status it
     * stores the session just like registerUser, and the spinner stays up until moveToDashboard or
     * an error branch hides it.
     */
    private fun loginUser(email:String, username:String, password:String) {
        Utility.hideKeyboard(this)
        loadingSpinner.visibility = View.VISIBLE
        val loginData = UserLoginData()
        loginData.email = email
        loginData.username = username
        loginData.password = password
        RetrofitController.loginUserUsingUsername(
            loginData,
            object : Callback<UserLoginStatus> {
                override fun onResponse(
                    call: Call<UserLoginStatus?>,
                    response: Response<UserLoginStatus?>
                ) {
                    if (response.isSuccessful and  (response.body() != null)) {
                        val loginStatus = response.body()!!
                        val status = loginStatus.status
                        if ("success" == status){
                            // The session cookie is parsed the same way as in registerUser: the
                            // first Set-Cookie header, up to its first semicolon.
                            val headerResponse: String = response.headers().values("Set-Cookie")[0]
                            val splitSession: String = headerResponse.split(";")[0]
                            SessionState.getInstance().setSessionId(splitSession)
                            // As in registration, token, name, username, email and userId must be
                            // present because each is asserted non-null, while profilePicture
                            // falls back to an empty string.
                            SessionState.getInstance().token = loginStatus.token!!
                            SessionState.getInstance().setDisplayName(loginStatus.name!!)
                            SessionState.getInstance().setUserName(loginStatus.username!!)
                            SessionState.getInstance().setEmail(loginStatus.email!!)
                            SessionState.getInstance().setUserId(loginStatus.userId!!)
                            SessionState.getInstance().profilePicUrl = loginStatus.profilePicture ?: ""

                            SessionState.getInstance().saveValuesToPreferences(this@LoginActivity, AppConstants.PREFERENCES.SESSION_ID.toString(), SessionState.getInstance().getSessionId())
                            SessionState.getInstance()
                                .saveValuesToPreferences(this@LoginActivity, AppConstants.PREFERENCES.TOKEN.toString(), SessionState.getInstance().token)
                            SessionState.getInstance().saveValuesToPreferences(this@LoginActivity, AppConstants.PREFERENCES.PROFILE_PIC.toString(), SessionState.getInstance().getProfilePicUrl())
                            SessionState.getInstance()
                                .saveValuesToPreferences(
                                    this@LoginActivity,
                                    AppConstants.PREFERENCES.USERNAME.toString(),
                                    loginStatus.username!!
                                )
                            SessionState.getInstance()
                                .saveValuesToPreferences(this@LoginActivity, AppConstants.PREFERENCES.EMAIL.toString(), loginStatus.email!!)
                            SessionState.getInstance()
                                .saveValuesToPreferences(
                                    this@LoginActivity,
                                    AppConstants.PREFERENCES.DISPLAY_NAME.toString(),
                                    loginStatus.name!!
                                )
                            SessionState.getInstance()
                                .saveValuesToPreferences(this@LoginActivity, AppConstants.PREFERENCES.USER_ID.toString(), loginStatus.userId!!)

                            // Login finishes through the language pack fetch, which sets the login
                            // flag and opens the dashboard.
                            fetchLanguagePackDetails()
                        }
                        else
                        {
                            // A good response with a status other than "success" means the
                            // credentials did not match. This message is a literal string and does
                            // not go through LanguagePack.
                            loadingSpinner.visibility = View.GONE
                            Utility.showSnackBar(
                                login_screen_parent_layout,
                                "Username/Email or Password not matched",
                                this@LoginActivity
                            )
                        }
                    } else {
                        // A non-2xx response or an empty body hides the spinner and shows a fixed,
                        // unlocalized message.
                        loadingSpinner.visibility = View.GONE
                        Utility.showSnackBar(
                            login_screen_parent_layout,
                            "Something went wrong, we are working on it to fix it as soon as possible",
                            this@LoginActivity
                        )
                    }
                }

                // A transport failure removes the spinner and reports an internet problem.
                override fun onFailure(call: Call<UserLoginStatus?>, t: Throwable) {
                    Utility.removeProgressBar(loadingSpinner)
                    Utility.showSnackBar(login_screen_parent_layout, LanguagePack.getString(getString(R.string.internet_issue)), this@LoginActivity)

                }
            })
    }

}
