/*
 * Builds the account settings screen: it labels each row through LanguagePack, shows a logged-in
 * or logged-out layout from the shared SessionState singleton, and routes every row tap through
 * one onClick to the matching activity, web view, dialog or intent. Profile pictures come from one
 * of two pickers chosen by API level, then go up to the server as a multipart upload; on success
 * the returned URL is saved to the session and preferences. The progressDialog field is shared by
 * the show and dismiss helpers. The isFromMembershipScreen flag, set when the membership page
 * opens, makes onResume fetch the membership plan again. onCreate must register the result
 * launcher before start() can launch the picker.
 */
package com.lanmeza.ai.chatgpt.settings

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.webkit.CookieManager
import android.webkit.MimeTypeMap
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import co.paystack.android.PaystackSdk

import com.asksira.bsimagepicker.BSImagePicker
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.gson.Gson
import com.nguyenhoanglam.imagepicker.model.Image
import com.nguyenhoanglam.imagepicker.model.ImagePickerConfig
import com.nguyenhoanglam.imagepicker.model.RootDirectory
import com.nguyenhoanglam.imagepicker.ui.imagepicker.ImagePickerActivity
import com.nguyenhoanglam.imagepicker.ui.imagepicker.getImages
import com.lanmeza.ai.chatgpt.R
import com.lanmeza.ai.chatgpt.affiliate.AffiliateActivity
import com.lanmeza.ai.chatgpt.appconfig.AppConfigDetail
import com.lanmeza.ai.chatgpt.appconfig.AppConfigModel
import com.lanmeza.ai.chatgpt.fragments.AiBuilderFragment
import com.lanmeza.ai.chatgpt.login.AccountDashboardWebView
import com.lanmeza.ai.chatgpt.login.AccountSettingsWebView
import com.lanmeza.ai.chatgpt.login.LoginActivity
import com.lanmeza.ai.chatgpt.login.LoginRequiredActivity
import com.lanmeza.ai.chatgpt.login.TermsAndConditionWebView
import com.lanmeza.ai.chatgpt.splash.LanguageSelectionActivity
import com.lanmeza.ai.chatgpt.template.WebViewActivity
import com.lanmeza.ai.chatgpt.utils.LanguagePack
import com.lanmeza.ai.chatgpt.utils.SessionState
import com.lanmeza.ai.chatgpt.utils.Utility
import com.lanmeza.ai.chatgpt.utils.getSingleImagePickerDialog
import com.lanmeza.ai.chatgpt.webservices.RetrofitController
import com.lanmeza.ai.chatgpt.webservices.settings.CityListModel
import com.lanmeza.ai.chatgpt.webservices.settings.CountryListModel
import com.lanmeza.ai.chatgpt.webservices.settings.ProductUploadProductModel
import com.lanmeza.ai.chatgpt.webservices.settings.StateListModel
import com.lanmeza.ai.chatgpt.widgets.CustomAlertDialog

import java.io.File
import java.io.FileOutputStream

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import unnamed.AppConstants

/**
 * Acts as the click listener for every settings row, so a row only reacts if onClick has a branch
 * for its view id. It is also the result listener for the BSImagePicker dialog used below API 33.
 */
class SettingsFragment : AiBuilderFragment(), View.OnClickListener,
    BSImagePicker.OnSingleImageSelectedListener {

    /**
     * Set from the Paystack SDK's application context during initialize, so it is null before
     * then; the rate-us branch puts it into both store URLs.
     */
    var packageName: String? = null
    /**
     * Holds the dialog opened by showProgressDialog; dismissProgressDialog sets it back to null,
     * so calling dismiss more than once does nothing after the first call.
     */
    private var progressDialog: CustomAlertDialog? = null
    val countryList = ArrayList<CountryListModel>()
    val stateList = ArrayList<StateListModel>()
    val cityList = ArrayList<CityListModel>()
    /**
     * Tag given to the single-image picker dialog; onSingleImageSelected gets a tag back but does
     * not branch on it.
     */
    val PROFILE_IMAGE_PICKER = "profile_image_picker"
    val TAG = "SETTING : "
    /**
     * Set to true when the membership web view opens for a logged-in user, and by
     * startPremiumFlow. Nothing in this class sets it back to false, so once set, every later
     * resume fetches the plan again.
     */
    var isFromMembershipScreen: Boolean = false
    /**
     * Registered in onCreate, because AndroidX needs result launchers registered before the
     * fragment is started; start() uses it to open ImagePickerActivity.
     */
    private lateinit var launcherPicker: ActivityResultLauncher<Intent>
    /**
     * Passed as selectedImages to each new picker config; the result handler in onCreate declares
     * a local list of the same name, so results never go into this field.
     */
    private var images: ArrayList<Image> = arrayListOf()
    /**
     * Rebuilt on every start() call and kept only so it can be passed to createImagePickerIntent.
     */
    private var config: ImagePickerConfig? = null


    /**
     * Layout resource id handed to the AiBuilderFragment base class.
     */
    override fun setLayoutView(): Int {
        return R.layout.fragment_settings
    }

    /**
     * Uses requireView throughout, so it must run only while the fragment's view exists. It sets
     * labels, wires click targets, switches the UI on login state, then requests the membership
     * plan.
     */
    override fun initialize(savedInstanceState: Bundle?) {
        packageName = PaystackSdk.applicationContext.packageName

        // Null skips the app-config refetch, so only the labels are filled from LanguagePack.
        initializeTextViewsWithLanguagePack(null)
        // Each call registers this fragment as the listener; what happens next is decided by the
        // view id in onClick.
        requireView().findViewById<LinearLayoutCompat>(R.id.settings_login_sign_up_frame)
            .setOnClickListener(this)
        requireView().findViewById<ConstraintLayout>(R.id.settings_terms_condition_frame)
            .setOnClickListener(this)
        requireView().findViewById<ConstraintLayout>(R.id.settings_account_dashboard_frame)
            .setOnClickListener(this)
        requireView().findViewById<ConstraintLayout>(R.id.settings_account_settings_frame)
            .setOnClickListener(this)
        requireView().findViewById<ConstraintLayout>(R.id.settings_my_fav_frame)
            .setOnClickListener(this)
        requireView().findViewById<ConstraintLayout>(R.id.settings_my_ads_frame)
            .setOnClickListener(this)
        requireView().findViewById<ConstraintLayout>(R.id.settings_expire_ads_frame)
            .setOnClickListener(this)
        requireView().findViewById<ConstraintLayout>(R.id.settings_transaction_frame)
            .setOnClickListener(this)
        requireView().findViewById<ConstraintLayout>(R.id.settings_affiliate_frame)
            .setOnClickListener(this)
        requireView().findViewById<ConstraintLayout>(R.id.settings_support_frame)
            .setOnClickListener(this)
        requireView().findViewById<AppCompatImageView>(R.id.profile_icon_image_view)
            .setOnClickListener(this)
        requireView().findViewById<View>(R.id.go_premium_button)
            .setOnClickListener(this)
        requireView().findViewById<ConstraintLayout>(R.id.clChooseLanguage)
            .setOnClickListener(this)
        requireView().findViewById<Button>(R.id.btnLoginSignUp).setOnClickListener(this)
        requireView().findViewById<ConstraintLayout>(R.id.settings_rate_us).setOnClickListener(this)
        requireView().findViewById<ConstraintLayout>(R.id.settings_share).setOnClickListener(this)

        // The login state is read once here, so a later login or logout shows up only when the
        // view is initialized again or the activity is rebuilt.
        if (SessionState.instance.isLoggedIn) {
            requireView().findViewById<AppCompatImageView>(R.id.settings_login_sign_up_icon)
                .setImageResource(R.drawable.ic_logout)
            requireView().findViewById<AppCompatTextView>(R.id.settings_login_sign_up_text).text =
                LanguagePack.getString(getString(R.string.log_out))
            requireView().findViewById<Button>(R.id.btnLoginSignUp).text =
                LanguagePack.getString(getString(R.string.log_out))

            requireView().findViewById<TextView>(R.id.tvAccountName)
                .setText(SessionState.instance.displayName)
            requireView().findViewById<LinearLayout>(R.id.logged_in_settings).visibility =
                View.VISIBLE

            // With a null or empty URL no load is started, and the image view keeps whatever the
            // layout gives it.
            if (!SessionState.instance.profilePicUrl.isNullOrEmpty()) {
                Glide.with(requireView().findViewById<AppCompatImageView>(R.id.profile_icon_image_view).context)
                    .load(SessionState.instance.profilePicUrl)
                    .centerCrop()
                    .placeholder(R.drawable.ic_person_gray)
                    .listener(ProfilePicRequestListener())
                    .into(requireView().findViewById<AppCompatImageView>(R.id.profile_icon_image_view))
            }
        } else {
            // The logged-in section is hidden completely, and the account-name field is reused to
            // show the log-in label.
            requireView().findViewById<LinearLayout>(R.id.logged_in_settings).visibility =
                View.GONE

            requireView().findViewById<TextView>(R.id.tvAccountName)
                .setText(LanguagePack.getString(getString(R.string.log_in)))
            requireView().findViewById<AppCompatTextView>(R.id.settings_login_sign_up_text).text =
                LanguagePack.getString(getString(R.string.login_sign_up))
            requireView().findViewById<Button>(R.id.btnLoginSignUp).text =
                LanguagePack.getString(getString(R.string.login_sign_up))
        }
        // Uses the default of true; onResume passes false instead.
        getUserMembershipPlan()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The callback runs only for RESULT_OK with a non-null data intent; a cancelled pick
        // leaves the UI and the server untouched.
        launcherPicker = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result ->
            if (result.resultCode == Activity.RESULT_OK && result.data != null) {
                // getImages reads the picked images out of the result intent; this local list
                // hides the images field of the same name.
                val images = result.data!!.getImages()
                onSingleImageSelectedV2(images)

            }
        }
    }

    /**
     * Opens the API 33+ image picker; it is reached from onClick only once READ_MEDIA_IMAGES is
     * granted.
     */
    private fun start() {
        config = ImagePickerConfig(
            "#00796B", false, "#009688", "#FFFFFF", "#FFFFFF", "#000000", "#009688", "#2196F3",
            false, false, false, false, true, 10,
            doneTitle = "DONE",
            folderTitle = "Albums",
            imageTitle = "Photos",
            limitMessage = "You could only select up to 1 photo",
            rootDirectory = RootDirectory.DCIM,
            subDirectory = "IMAGE",
            isAlwaysShowDoneButton = false,
            selectedImages = images
        )
        // The !! on getMContext() throws if the fragment has no context at this point.
        launcherPicker.launch(createImagePickerIntent(getMContext()!!, config!!))

    }


    /**
     * Builds an explicit intent for the picker activity, with the config stored under the extra
     * key the picker reads, "ImagePickerConfig".
     */
    private fun createImagePickerIntent(
        context: Context,
        config: ImagePickerConfig
    ): Intent {
        return Intent(context, ImagePickerActivity::class.java).apply {
            putExtra("ImagePickerConfig", config)
        }
    }

    /**
     * A non-empty code first starts an asynchronous app-config fetch without recreating the
     * activity. Every label is then set at once from LanguagePack, so the labels show the pack as
     * loaded at call time, not the pack the fetch returns.
     */
    private fun initializeTextViewsWithLanguagePack(languageCode: String?) {
        if (!languageCode.isNullOrEmpty()) {
            refreshCategoriesWithLanguageCode(languageCode, false)
        }
        // The safe call means a layout without tvLanguageSelected is skipped instead of failing.
        requireView().findViewById<TextView>(R.id.tvLanguageSelected)?.text =
            SessionState.instance.selectedLanguage
        requireView().findViewById<AppCompatTextView>(R.id.appCompatTextView).text =
            LanguagePack.getString(getString(R.string.my_account))
        requireView().findViewById<AppCompatTextView>(R.id.settings_rate_us_text).text =
            LanguagePack.getString(getString(R.string.rate_us))
        requireView().findViewById<AppCompatTextView>(R.id.settings_share_text).text =
            LanguagePack.getString(getString(R.string.share))
        requireView().findViewById<AppCompatTextView>(R.id.settings_support_text).text =
            LanguagePack.getString(getString(R.string.support))
        requireView().findViewById<AppCompatTextView>(R.id.settings_transaction_text).text =
            LanguagePack.getString(getString(R.string.transaction))
        requireView().findViewById<AppCompatTextView>(R.id.settings_my_ads_text).text =
            LanguagePack.getString(getString(R.string.my_ads))
        requireView().findViewById<AppCompatTextView>(R.id.settings_my_fav_text).text =
            LanguagePack.getString(getString(R.string.my_favorites))
        requireView().findViewById<AppCompatTextView>(R.id.settings_my_saved_search_text).text =
            LanguagePack.getString(getString(R.string.my_saved_search))
        requireView().findViewById<AppCompatTextView>(R.id.settings_caption_text_view).text =
            LanguagePack.getString(getString(R.string.settings))
        requireView().findViewById<AppCompatTextView>(R.id.settings_language_text).text =
            LanguagePack.getString(getString(R.string.choose_language))
        requireView().findViewById<AppCompatTextView>(R.id.settings_support_text).text =
            LanguagePack.getString(getString(R.string.support))
        requireView().findViewById<AppCompatTextView>(R.id.settings_terms_condition_text).text =
            LanguagePack.getString(getString(R.string.terms_condition))
        requireView().findViewById<AppCompatTextView>(R.id.settings_account_settings_text).text =
            LanguagePack.getString(getString(R.string.account_settings))
        requireView().findViewById<AppCompatTextView>(R.id.appCompatTextView).text =
            LanguagePack.getString(getString(R.string.my_account))

        // Sets the same row text that initialize sets again straight after the call from there.
        if (SessionState.instance.isLoggedIn) {
            requireView().findViewById<AppCompatTextView>(R.id.settings_login_sign_up_text).text =
                LanguagePack.getString(getString(R.string.log_out))

        } else {
            requireView().findViewById<AppCompatTextView>(R.id.settings_login_sign_up_text).text =
                LanguagePack.getString(getString(R.string.login_sign_up))

        }
    }


    /**
     * A null view gives a null id, which matches no branch, so nothing happens.
     */
    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.settings_login_sign_up_frame -> {
                if (SessionState.instance.isLoggedIn) {
                    showLogoutAlertDialog()
                } else {
                    startActivity(LoginActivity::class.java, false)
                }
            }

            // Does the same thing as the row above: log out after confirming when logged in,
            // otherwise open LoginActivity.
            R.id.btnLoginSignUp -> {
                if (SessionState.instance.isLoggedIn) {
                    showLogoutAlertDialog()
                } else {
                    startActivity(LoginActivity::class.java, false)
                }
            }
            // A null terms URL becomes an empty string before it is handed to the web view.
            R.id.settings_terms_condition_frame -> {
                loadTermsAndConditionWebView(
                    R.string.terms_condition,
                    SessionState.instance.termsConditionUrl ?: ""
                )
            }
            // Tries the market: scheme first; if no app on the device handles it,
            // ActivityNotFoundException leads to the https store page with the same package id.
            R.id.settings_rate_us -> {
                try {
                    startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=$packageName")
                        )
                    )
                } catch (e: ActivityNotFoundException) {
                    startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=$packageName")
                        )
                    )
                }

            }

            // Sends only a fixed plain-text line through the system chooser; the app's package
            // name is not part of the shared text.
            R.id.settings_share -> {
                val intent = Intent()
                intent.action = Intent.ACTION_SEND
                intent.putExtra(
                    Intent.EXTRA_TEXT, "Hey Check out this Great app:"
                )
                intent.type = "text/plain"
                startActivity(Intent.createChooser(intent, "Share To:"))
            }
            // ACTION_SENDTO with a mailto URI limits the chooser to email apps; the subject is
            // filled in and the body is left empty.
            R.id.settings_support_frame -> {
                val mailtoUri = Uri.fromParts("mailto", "help@service.example", null)
                val intent = Intent(Intent.ACTION_SENDTO, mailtoUri)
                intent.putExtra(Intent.EXTRA_SUBJECT, "Regarding ")
                startActivityForResult(
                    Intent.createChooser(
                        intent,
                        LanguagePack.getString("Send email...")
                    ), 0
                )
            }
            // This branch and the three after it share one rule: logged-in users reach the screen,
            // everyone else goes to LoginRequiredActivity.
            R.id.settings_transaction_frame -> {
                if (SessionState.instance.isLoggedIn) {
                    startActivity(MyTransactionActivity::class.java, false)
                } else {
                    startActivity(LoginRequiredActivity::class.java, false)
                }
            }

            R.id.settings_affiliate_frame -> {
                if (SessionState.instance.isLoggedIn) {
                    startActivity(AffiliateActivity::class.java, false)
                } else {
                    startActivity(LoginRequiredActivity::class.java, false)
                }
            }
            R.id.settings_account_dashboard_frame -> {
                if (SessionState.instance.isLoggedIn) {
                    startActivity(AccountDashboardWebView::class.java, false)
                } else {
                    startActivity(LoginRequiredActivity::class.java, false)
                }
            }
            R.id.settings_account_settings_frame -> {
                if (SessionState.instance.isLoggedIn) {
                    startActivity(AccountSettingsWebView::class.java, false)
                } else {
                    startActivity(LoginRequiredActivity::class.java, false)
                }
            }

            // Guest users are sent to LoginRequiredActivity. On API 33 and above the modern picker
            // needs READ_MEDIA_IMAGES; if it is not yet granted, this tap only asks for it with
            // request code 333 and does not open the picker. Lower API levels use the
            // BSImagePicker dialog, whose result arrives in onSingleImageSelected.
            R.id.profile_icon_image_view -> {

                if (SessionState.instance.isLoggedIn) {
                    if (Build.VERSION.SDK_INT >= 33) {
                        if (ContextCompat.checkSelfPermission(
                                PaystackSdk.applicationContext,
                                android.Manifest.permission.READ_MEDIA_IMAGES
                            ) != PackageManager.PERMISSION_GRANTED
                        ) {
                            requestPermissions(
                                arrayOf(android.Manifest.permission.READ_MEDIA_IMAGES),
                                333
                            )
                        } else {
                            start()
                        }
                    } else {
                        val imagePicker =
                            getSingleImagePickerDialog(PROFILE_IMAGE_PICKER)
                        imagePicker.show(childFragmentManager, "picker")

                    }
                } else {
                    startActivity(LoginRequiredActivity::class.java, false)
                }
            }
            R.id.clChooseLanguage -> {
                startActivity(LanguageSelectionActivity::class.java, false)
            }

            // Login gating for this button is handled inside loadMemberShipWebView, not here.
            R.id.go_premium_button -> {
                loadMemberShipWebView()
            }
        }
    }

    /**
     * Needs a context. It sets the flag so the plan is fetched again on resume, and it starts
     * LoginRequiredActivity only when the user is already logged in.
     */
    private fun startPremiumFlow() {
        if (getMContext() != null) {
            isFromMembershipScreen = true
            if (SessionState.instance.isLoggedIn) {
                startActivity(LoginRequiredActivity::class.java, false)
            }
        }
    }

    /**
     * Order: clear the in-memory session, remove the saved preferences, clear web-view cookies,
     * then open LoginActivity and finish the host activity. Cookie removal runs asynchronously
     * with an empty callback, so the next screen can open before it finishes.
     */
    private fun logoutUser() {
        SessionState.instance.clearSession()
        SessionState.instance.removePreference(requireActivity())
        CookieManager.getInstance().removeAllCookies { }
        startActivity(LoginActivity::class.java, true)
        activity?.finish()
    }

    /**
     * Shows the snackbar only when the parent layout is found in the current view.
     */
    private fun showNetworkErrorSnackBar() {
        if (requireView().findViewById<ConstraintLayout>(R.id.fragment_settings_user_parent_layout) != null) {
            Utility.showSnackBar(
                requireView().findViewById<ConstraintLayout>(R.id.fragment_settings_user_parent_layout),
                "Please check your internet connection", requireContext()
            )
        }
    }

    /**
     * Replaces the stored reference each time, so dismissProgressDialog closes only the most
     * recent dialog.
     */
    private fun showProgressDialog() {
        progressDialog = Utility.showProgressView(
            requireContext()
        )
        progressDialog?.show()
    }

    /**
     * Public, so other objects (such as network callbacks) can close the dialog; the null check
     * makes extra calls harmless.
     */
    fun dismissProgressDialog() {
        if (progressDialog != null) {
            Log.d(TAG, "dismissProgressDialog: XX ")
            progressDialog?.dismiss()
            progressDialog = null
        }
    }

    /**
     * YES closes the dialog before logoutUser finishes the activity; NO only closes it. The title
     * is empty, so only the message shows.
     */
    private fun showLogoutAlertDialog() {
        val builder = AlertDialog.Builder(requireContext())
        builder.setTitle("")
        builder.setMessage(LanguagePack.getString("Are you sure you want to log out"))
        builder.setPositiveButton(LanguagePack.getString("YES")) { dialogInterface, _ ->
            dialogInterface.dismiss()
            logoutUser()
        }
        builder.setNegativeButton(LanguagePack.getString("NO")) { dialogInterface, _ ->
            dialogInterface.dismiss()
        }
        val dialog: AlertDialog = builder.create()
        dialog.show()


    }

    /**
     * Puts the localized title and the URL under the keys read by TermsAndConditionWebView.
     */
    private fun loadTermsAndConditionWebView(titleId: Int, url: String) {
        val bundle = Bundle()
        bundle.putString("terms_condition_title", LanguagePack.getString(getString(titleId)))
        bundle.putString("terms_condition_url", url)
        startActivity(TermsAndConditionWebView::class.java, false, bundle)
    }


    /**
     * A logged-in user gets the flag set before the web view starts, so returning to this screen
     * fetches the plan again. A guest goes to LoginRequiredActivity with the same bundle, and the
     * flag stays unset.
     */
    private fun loadMemberShipWebView(
    ) {
        val bundle = Bundle()
        bundle.putString("web_view_title", "Membership Plan")
        bundle.putString("template", "https://service.example/membership/changeplan")
        if (SessionState.instance.isLoggedIn) {
            isFromMembershipScreen = true
            startActivity(
                WebViewActivity::class.java,
                false,
                bundle
            )
        } else {
            startActivity(
                LoginRequiredActivity::class.java,
                false,
                bundle
            )
        }


    }


    /**
     * Handles the API 33+ picker result and uses only the first image, for example [a, b] uploads
     * only a. The content URI is copied into app storage so OkHttp can read it as a File. The
     * local copy is shown at once, then uploaded under the form field "fileToUpload".
     */
    private fun onSingleImageSelectedV2(images: ArrayList<Image>) {
        if (images.size > 0) {
            val image = images[0]
            val uri = image.uri
            // The progress dialog opens only when the profile image view exists, so every path
            // below must dismiss it.
            if (requireView().findViewById<AppCompatImageView>(R.id.profile_icon_image_view) != null) {
                showProgressDialog()
                val file = createFileFromUri(uri, image.name)
                if (file != null) {
                    Glide.with(PaystackSdk.applicationContext)
                        .load(
                            file
                        ).into(requireView().findViewById<AppCompatImageView>(R.id.profile_icon_image_view))
                    val requestFile: RequestBody =
                        file.asRequestBody("multipart/form-data".toMediaTypeOrNull())
                    val body = MultipartBody.Part.createFormData(
                        "fileToUpload", file.name,
                        requestFile
                    )
                    RetrofitController.updateUserProfilePic(
                        body,
                        object : Callback<ProductUploadProductModel> {
                            override fun onResponse(
                                call: Call<ProductUploadProductModel>,
                                response: Response<ProductUploadProductModel>
                            ) {
                                // Retrofit can call back after the user has left the screen;
                                // without this check requireView and requireContext would throw on
                                // a detached fragment.
                                if (isAdded && isVisible) {
                                    if (response.isSuccessful) {
                                        // On success the preview is reloaded from the original URI
                                        // with circle-cropping, which replaces the uncropped
                                        // local-file preview shown earlier.
                                        Glide.with(requireView().findViewById<AppCompatImageView>(R.id.profile_icon_image_view).context)
                                            .load(uri)
                                            .apply(
                                                RequestOptions()
                                                    .circleCrop()
                                            )
                                            .into(requireView().findViewById<AppCompatImageView>(R.id.profile_icon_image_view))
                                        if (response.body() != null) {
                                            // Only a body whose status is exactly "success"
                                            // updates the session. The !! on url throws if the
                                            // server leaves it out in that case.
                                            if ("success" == response.body()?.status && context != null) {
                                                SessionState.instance.profilePicUrl =
                                                    response.body()!!.url!!
                                                SessionState.instance.saveValuesToPreferences(
                                                    requireContext(),
                                                    AppConstants.PREFERENCES.PROFILE_PIC.toString(),
                                                    SessionState.instance.profilePicUrl
                                                )
                                            }

                                        }
                                    } else {
                                        Utility.showSnackBar(
                                            requireView().findViewById<ConstraintLayout>(
                                                R.id.fragment_settings_user_parent_layout
                                            ), getString(R.string.some_wrong),
                                            requireContext()
                                        )

                                    }
                                    // Inside the visibility check, so the dialog stays open if the
                                    // response arrives while the fragment is hidden.
                                    dismissProgressDialog()
                                }
                            }

                            override fun onFailure(
                                call: Call<ProductUploadProductModel>,
                                t: Throwable
                            ) {
                                if (isAdded && isVisible) {
                                    dismissProgressDialog()
                                    Utility.showSnackBar(
                                        requireView().findViewById<ConstraintLayout>(R.id.fragment_settings_user_parent_layout),
                                        getString(R.string.internet_issue),
                                        requireContext()
                                    )
                                }
                                // Runs again outside the check so the dialog also closes when the
                                // fragment is hidden; the null reset in dismissProgressDialog
                                // makes the second call do nothing.
                                dismissProgressDialog()

                            }
                        })

                } else {
                    dismissProgressDialog()
                }
            }
        }
    }

    /**
     * Copies the content behind a URI into the app's private files directory and returns that
     * file. The extension comes from the MIME type: a name of "photo" with type image/jpeg gives
     * photo.jpg. When no type is reported the template prints null, giving photo.null.
     * FileOutputStream truncates any existing file with that name.
     */
    fun createFileFromUri(uri: Uri, fileName: String): File {
        val inputStream = context?.contentResolver?.openInputStream(uri)
        val ext = getFileExtention(uri, context?.contentResolver)
        val file = File(requireContext().filesDir, "$fileName.$ext")
        val outputStream = FileOutputStream(file)
        // use closes both streams after the copy, even if copyTo throws.
        inputStream?.use { input ->
            outputStream.use { output ->
                input.copyTo(output)
            }
        }

        return file
    }

    /**
     * Turns the resolver's MIME type into an extension, for example image/png into png; a null
     * resolver or an unknown type gives null.
     */
    private fun getFileExtention(uri: Uri, contentResolver: ContentResolver?): String? {
        val mimeTypeMap = MimeTypeMap.getSingleton()
        return mimeTypeMap.getExtensionFromMimeType(contentResolver?.getType(uri))
    }

    /**
     * Handles the BSImagePicker result used below API 33. It shows the circle-cropped preview
     * right away, before any upload, and treats the URI's path as a local file path. Without a
     * path, the !! below throws.
     */
    override fun onSingleImageSelected(uri: Uri?, tag: String?) {
        if (requireView().findViewById<AppCompatImageView>(R.id.profile_icon_image_view) != null && uri != null) {
            showProgressDialog()
            Glide.with(requireView().findViewById<AppCompatImageView>(R.id.profile_icon_image_view).context)
                .load(uri)
                .apply(
                    RequestOptions()
                        .circleCrop()
                )
                .into(requireView().findViewById<AppCompatImageView>(R.id.profile_icon_image_view))

            val file = File(uri.path!!)
            Log.d(TAG, "onSingleImageSelectedV2: file ${file}")

            val requestFile =
                file.asRequestBody("multipart/form-data".toMediaTypeOrNull())
            val body = MultipartBody.Part.createFormData(
                "fileToUpload",
                file.name,
                requestFile
            )
            RetrofitController.updateUserProfilePic(
                body,
                object : Callback<ProductUploadProductModel> {
                    override fun onResponse(
                        call: Call<ProductUploadProductModel>?,
                        response: Response<ProductUploadProductModel>?
                    ) {

                        // Success handling matches the API 33+ path, except the preview was
                        // already set and is not reloaded.
                        Log.d(TAG, "AAAAAA onResponse: A")

                        if (isAdded && isVisible) {
                            if (response?.isSuccessful == true) {
                                Log.d(TAG, "AAAAAA onResponse: B")

                                if (response.body() != null) {
                                    if ("success" == response.body()?.status && context != null) {
                                        SessionState.instance.profilePicUrl =
                                            response.body()!!.url!!
                                        SessionState.instance.saveValuesToPreferences(
                                            requireContext(),
                                            AppConstants.PREFERENCES.PROFILE_PIC.toString(),
                                            SessionState.instance.profilePicUrl
                                        )
                                    }
                                }

                            } else {
                                Utility.showSnackBar(
                                    requireView().findViewById<ConstraintLayout>(R.id.fragment_settings_user_parent_layout),
                                    getString(R.string.some_wrong),
                                    requireContext()
                                )
                            }
                            dismissProgressDialog()
                        }
                    }

                    override fun onFailure(
                        call: Call<ProductUploadProductModel>?,
                        t: Throwable?
                    ) {
                        Log.d(TAG, "onFailure: ZZZZZZZaaaaa")

                        // Unlike the API 33+ path, the dialog is dismissed only when the fragment
                        // is still added and visible.
                        if (isAdded && isVisible) {
                            Log.d(TAG, "onFailure: ZZZZZZZZzasdadasd")
                            dismissProgressDialog()
                            Utility.showSnackBar(
                                requireView().findViewById<ConstraintLayout>(R.id.fragment_settings_user_parent_layout),
                                getString(R.string.internet_issue),
                                requireContext()
                            )
                        }
                    }

                })
        }
    }

    /**
     * Fetches the app config for a language code and stores it for both later launches and the
     * current run. Each failure while the fragment is visible and the network is reported up makes
     * a new request with the same code, using the default false for recreate, so retries never
     * recreate the activity.
     */
    private fun refreshCategoriesWithLanguageCode(
        languageCode: String,
        isRecreateActivityRequired: Boolean = false
    ) {
        RetrofitController.fetchAppConfig(
            languageCode,
            object : Callback<AppConfigModel> {
                override fun onFailure(call: Call<AppConfigModel>?, t: Throwable?) {
                    if (isAdded && isVisible) {
                        if (context != null && Utility.isNetworkAvailable(requireContext())) {
                            refreshCategoriesWithLanguageCode(languageCode)
                        }
                    }
                }

                override fun onResponse(
                    call: Call<AppConfigModel>?,
                    response: Response<AppConfigModel>?
                ) {

                    if (isAdded && isVisible) {
                        // A null body or a non-2xx response is ignored, and no error is shown.
                        if (context != null && response?.isSuccessful == true && response.body() != null) {
                            val appConfig = response.body()!!
                            // The same JSON string is saved for later launches and also loaded
                            // into the in-memory config, so both stay the same.
                            AppConfigDetail.saveAppConfigData(
                                requireContext(), Gson().toJson(appConfig)
                            )
                            AppConfigDetail.initialize(Gson().toJson(appConfig))
                            dismissProgressDialog()
                            // Recreating the activity makes the new config apply to every screen;
                            // the call from initializeTextViewsWithLanguagePack always passes
                            // false.
                            if (isRecreateActivityRequired && activity != null) {
                                activity?.recreate()
                            }
                        }
                    }

                }
            })

    }

    /**
     * The flag and this fragment are passed into UserMembershipPlanCallback, which gets the result
     * of the plan request.
     */
    private fun getUserMembershipPlan(isLanguageFetchRequired: Boolean = true) {
        RetrofitController.fetchCurrentUserMembershipPlan(
            UserMembershipPlanCallback(
                isLanguageFetchRequired,
                this
            )
        )
    }

    /**
     * Internal, so other code in the module can trigger LanguagePack loading through this
     * fragment.
     */
    internal fun initLanguagePack() {
        LanguagePack.instance.getLanguagePackData()

    }

    /**
     * The plan is only refetched after the premium flow has set the flag.
     */
    override fun onResume() {
        super.onResume()
        Log.d(TAG, "onResume: XXX")
        if (isFromMembershipScreen) {
            // Passes false as the callback's isLanguageFetchRequired argument, where initialize
            // uses the default true.
            getUserMembershipPlan(false)
        }
    }

}
