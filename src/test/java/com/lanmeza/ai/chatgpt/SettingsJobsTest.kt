/*
 * Checks the settings tab and the screens it opens: account state, plan, transactions with paging,
 * affiliates, profile picture upload, language choice, account web pages, outside apps and
 * location. settings() switches a dashboard to that tab, and open() clicks a row and rebuilds the
 * screen from the intent it fired. DeviceImages is a content provider registered under the media
 * authority, so the image pickers can list and read one real file from the project.
 */
package com.lanmeza.ai.chatgpt

import android.Manifest
import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.ResolveInfo
import android.database.MatrixCursor
import android.location.LocationManager
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.view.View
import android.webkit.CookieManager
import android.webkit.WebView
import android.widget.ListView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView

import backend.AppHost

import com.google.android.gms.maps.model.LatLng
import com.lanmeza.ai.chatgpt.affiliate.AffiliateActivity
import com.lanmeza.ai.chatgpt.appconfig.AppConfigDetail
import com.lanmeza.ai.chatgpt.dashboard.DashboardActivity
import com.lanmeza.ai.chatgpt.login.AccountDashboardWebView
import com.lanmeza.ai.chatgpt.login.AccountSettingsWebView
import com.lanmeza.ai.chatgpt.login.LoginRequiredActivity
import com.lanmeza.ai.chatgpt.settings.MyTransactionActivity
import com.lanmeza.ai.chatgpt.splash.LanguageSelectionActivity
import com.lanmeza.ai.chatgpt.utils.LanguagePack
import com.lanmeza.ai.chatgpt.utils.LocationUtils
import com.lanmeza.ai.chatgpt.utils.SessionState
import com.lanmeza.ai.chatgpt.utils.getSingleImagePickerDialog
import com.nguyenhoanglam.imagepicker.model.Image
import com.nguyenhoanglam.imagepicker.ui.imagepicker.ImagePickerActivity

import java.io.File
import java.net.URL

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

import unnamed.AppConstants

class SettingsJobsTest : AppTestBase() {

    /** The device's pictures, as MediaStore lists them. */
    class DeviceImages : ContentProvider() {
        /**
         * A real PNG from the app's resources, so the uploaded and downloaded bytes can be
         * compared with it.
         */
        val image = File("src/main/res/drawable/ic_ai_icon.png")
        override fun onCreate() = true
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?) =
            MatrixCursor(projection).apply {
                // Each requested column maps to a value for one fixed image with id 7. Any column
                // outside the three known names becomes null.
                addRow(projection!!.map { mapOf("_id" to 7L, "_display_name" to "photo", "_data" to image.absolutePath)[it] })
            }
        override fun getType(uri: Uri) = "image/png"
        /**
         * Serves the same file for any URI, so the content URI used in the offline step resolves
         * to it as well.
         */
        override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
            ParcelFileDescriptor.open(image, ParcelFileDescriptor.MODE_READ_ONLY)
        override fun insert(uri: Uri, values: ContentValues?) = null
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
    }

    /**
     * Defaults to a freshly launched dashboard. Passing one reuses it, for example the dashboard
     * logIn returned.
     */
    private fun settings(dashboard: DashboardActivity = AppHost.launch().get() as DashboardActivity): DashboardActivity {
        dashboard.findViewById<View>(R.id.tab_settings).performClick()
        idle()
        return dashboard
    }

    private fun <T : Activity> open(from: Activity, row: Int, expected: Class<T>): T {
        from.findViewById<View>(row).performClick()
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(expected.name, intent.component!!.className)
        return Robolectric.buildActivity(expected, intent).setup().get()
    }

    private fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    @Test
    fun settingsTabShowsTheAccountStateAndRecordsThePlan() {
        val loggedOut = settings()
        assertEquals(View.GONE, loggedOut.findViewById<View>(R.id.logged_in_settings).visibility)
        assertEquals("Login / Sign Up", text(loggedOut, R.id.settings_login_sign_up_text))
        assertEquals("English", text(loggedOut, R.id.tvLanguageSelected))
        // The logged-out launch also loads language data, and this wait lets that finish before
        // the login below.
        waitFor { LanguagePack.getInstance().languageData != null }

        val dashboard = settings(logIn())
        assertEquals(View.VISIBLE, dashboard.findViewById<View>(R.id.logged_in_settings).visibility)
        assertEquals("Demo User", text(dashboard, R.id.tvAccountName))
        assertEquals("Log Out", text(dashboard, R.id.btnLoginSignUp))
        // Premium status arrives from the backend after login, so the test waits for it.
        waitFor { SessionState.getInstance().isUserHasPremiumApp }

        // Clearing the flag makes the premium button open the plan page, and the bundle title
        // shows which page was asked for.
        SessionState.getInstance().isUserHasPremiumApp = false
        dashboard.findViewById<View>(R.id.go_premium_button).performClick()
        assertEquals("Membership Plan", shadowOf(dashboard).nextStartedActivity.getBundleExtra("bundle")!!.getString("web_view_title"))
        // Pausing and resuming the controller kept by logIn makes the dashboard check the plan
        // again. The flag coming back true shows the resume path refreshes it.
        this.dashboard.pause().resume()
        waitFor { SessionState.getInstance().isUserHasPremiumApp }
    }

    @Test
    fun myTransactionsShowsTheUsersRowsNewestFirst() {
        val list = open(settings(logIn()), R.id.settings_transaction_frame, MyTransactionActivity::class.java)
        waitFor { list.productDataList.isNotEmpty() }
        // The expected ids follow newest first, not id order, which is why 103 comes last.
        assertEquals(listOf("102", "101", "103"), list.productDataList.map { it.id })
        val rows = list.findViewById<RecyclerView>(R.id.my_products_recycler_view)
        waitFor { rows.childCount > 0 }
        // shownTexts lists a row's visible texts in order. The first two are the title and the
        // amount joined with its currency.
        assertEquals(listOf("Pro plan", "19 USD"), AppHost.shownTexts(rows.getChildAt(0)).take(2))
        // The first layout reports the last row, close to the end: the next page is asked for, and is empty.
        waitFor { list.productPageNumber == 2 && !list.isProductDataLoading }
        // Three rows remain after the second request, so the empty page added nothing.
        assertEquals(3, list.productDataList.size)
        // After the empty page, scrolling asks for no further page.
        RecyclerView::class.java.getDeclaredMethod("dispatchOnScrolled", Int::class.java, Int::class.java)
            .apply { isAccessible = true }.invoke(rows, 0, 0)
        // dispatchOnScrolled runs the scroll listener without a real scroll. The page number
        // staying at 2 shows no third request was made.
        assertEquals(2, list.productPageNumber)
    }

    @Test
    fun myTransactionsEmptyAndOfflineShowTheEmptyFrame() {
        backend.stop()
        // A user id alone lets the screen start its request without logging in. With the server
        // stopped, that request fails.
        SessionState.getInstance().userId = "1"
        val offline = Robolectric.buildActivity(MyTransactionActivity::class.java).setup().get()
        waitFor { snackbarText(offline) == "Please check your internet connection" }
        // On failure the empty frame shows in place of the list.
        assertEquals(View.VISIBLE, offline.findViewById<View>(R.id.no_my_products_frame).visibility)
        assertEquals(View.GONE, offline.findViewById<View>(R.id.my_products_recycler_view).visibility)
    }

    @Test
    fun affiliatesShowTheUsersEarnings() {
        val page = open(settings(logIn()), R.id.settings_affiliate_frame, AffiliateActivity::class.java)
        val rows = page.findViewById<RecyclerView>(R.id.recycler_view_affiliate)
        waitFor { rows.childCount == 2 }
        // The first row's texts, in screen order, must match the backend's first affiliate entry.
        assertEquals(listOf("201", "2023-11-14", "500 ₹", "10%", "50"), AppHost.shownTexts(rows.getChildAt(0)))
    }

    @Test
    fun profilePictureIsPickedUploadedAndKept() {
        val app = RuntimeEnvironment.getApplication()
        // Registering DeviceImages under the media authority sends the pickers' media queries and
        // file opens to it.
        Robolectric.setupContentProvider(DeviceImages::class.java, "media")
        val dashboard = settings(logIn())
        val picture = dashboard.findViewById<View>(R.id.profile_icon_image_view)
        picture.performClick()
        // Without READ_MEDIA_IMAGES the click only asks for the permission and opens nothing else,
        // as the null peek confirms.
        assertEquals(Manifest.permission.READ_MEDIA_IMAGES, shadowOf(dashboard).lastRequestedPermission.requestedPermissions[0])
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(dashboard).nextStartedActivity.action)
        assertNull(shadowOf(dashboard).peekNextStartedActivity())

        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        picture.performClick()
        // Once the permission is granted, the click starts the picker for a result. The picker is
        // built from that intent, its first item is chosen, and its result is fed back to the
        // dashboard.
        val pickerIntent = shadowOf(dashboard).nextStartedActivityForResult.intent
        val picker = Robolectric.buildActivity(ImagePickerActivity::class.java, pickerIntent).setup().get()
        val choices = picker.findViewById<android.view.ViewGroup>(android.R.id.content).getChildAt(0) as ListView
        shadowOf(choices).performItemClick(0)
        shadowOf(dashboard).receiveResult(pickerIntent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)

        /** The chosen picture reached the backend, its new URL is kept, and the same bytes are served back. */
        fun uploaded(previous: String?): String {
            // The URL must differ from the previous one and point at the current backend, so an
            // old value cannot pass.
            waitFor { SessionState.getInstance().profilePicUrl.let { it != previous && it?.startsWith(backend.baseUrl) == true } }
            val url = SessionState.getInstance().profilePicUrl!!
            assertEquals(url, app.getSharedPreferences(AppConstants.PREFERENCES_FILE, Context.MODE_PRIVATE)
                .getString(AppConstants.PREFERENCES.PROFILE_PIC.toString(), null))
            assertTrue(URL(url).readBytes().contentEquals(File("src/main/res/drawable/ic_ai_icon.png").readBytes()))
            // The upload's progress dialog must be closed once the upload finishes.
            assertFalse(ShadowDialog.getLatestDialog().isShowing)
            return url
        }
        val url = uploaded(null)
        // Settings opened again shows the stored picture from its URL.
        settings(dashboard)
        val shown = dashboard.findViewById<android.widget.ImageView>(R.id.profile_icon_image_view)
        // The drawable must be a bitmap not created from the gray person placeholder, which shows
        // the stored URL was loaded.
        waitFor { shown.drawable is android.graphics.drawable.BitmapDrawable && shadowOf(shown.drawable).createdFromResId != R.drawable.ic_person_gray }

        // Below API 33 the settings page shows the bottom-sheet picker instead, as here.
        val fragment = dashboard.supportFragmentManager.findFragmentById(R.id.dashboard_fragment_container)!!
        // The picker dialog is shown directly on the settings fragment. Choosing its first item
        // must upload again and yield a new URL.
        getSingleImagePickerDialog("profile_image_picker").show(fragment.childFragmentManager, "picker")
        idle()
        // The sheet's list is the first child inside the dialog's custom frame.
        val sheet = ShadowDialog.getLatestDialog().findViewById<android.widget.FrameLayout>(R.id.custom).getChildAt(0) as ListView
        shadowOf(sheet).performItemClick(0)
        uploaded(url)

        // With the backend down, the picker result is built by hand with the same image URI. The
        // upload fails, the connection message shows, and the progress dialog closes.
        backend.stop()
        dashboard.findViewById<View>(R.id.profile_icon_image_view).performClick()
        val again = shadowOf(dashboard).nextStartedActivityForResult.intent
        val result = Intent().putExtra("images", arrayListOf(Image(Uri.parse("content://media/7"), "photo")))
        shadowOf(dashboard).receiveResult(again, Activity.RESULT_OK, result)
        waitFor { snackbarText(dashboard) == "Please check your internet connection" }
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun choosingALanguageRelabelsTheApp() {
        val dashboard = settings()
        // The language screen needs both the config and the language data loaded before it opens.
        waitFor { AppConfigDetail.appConfig != null && LanguagePack.getInstance().languageData != null }
        val languages = open(dashboard, R.id.clChooseLanguage, LanguageSelectionActivity::class.java)
        val list = languages.findViewById<ListView>(R.id.language_list_view)
        // Picking item 1 stores its name, code and direction in SessionState and relaunches the
        // dashboard.
        shadowOf(list).performItemClick(1)
        waitFor { shadowOf(languages).peekNextStartedActivity() != null }
        val session = SessionState.getInstance()
        assertEquals(listOf("Français", "fr", "ltr"), listOf(session.selectedLanguage, session.selectedLanguageCode, session.selectedLanguageDirection))
        assertEquals("AI Builder FR", session.appName)
        // The dashboard built from the relaunch intent shows its settings labels from the new
        // language pack.
        val restarted = settings(Robolectric.buildActivity(DashboardActivity::class.java, shadowOf(languages).nextStartedActivity).setup().get())
        assertEquals("Paramètres", text(restarted, R.id.settings_caption_text_view))
        assertEquals("Français", text(restarted, R.id.tvLanguageSelected))
    }

    @Test
    fun accountPagesLoadWithTheSessionOrAskForLogin() {
        // While logged out, the account dashboard row leads to LoginRequiredActivity instead.
        open(settings(), R.id.settings_account_dashboard_frame, LoginRequiredActivity::class.java)
        val dashboard = settings(logIn())
        for ((row, screen) in listOf(R.id.settings_account_dashboard_frame to AccountDashboardWebView::class.java,
                R.id.settings_account_settings_frame to AccountSettingsWebView::class.java)) {
            val page = open(dashboard, row, screen)
            val url = shadowOf(page.findViewById<WebView>(R.id.web_view)).lastLoadedUrl
            assertTrue(url.startsWith("https://ai-builder.example/"))
            // The app puts the session cookie into CookieManager for the page URL, so the web
            // pages open already logged in.
            assertTrue(CookieManager.getInstance().getCookie(url).contains(SessionState.getInstance().sessionId!!))
        }
    }

    @Test
    fun rateShareAndSupportOpenTheirApps() {
        val dashboard = settings()
        val app = RuntimeEnvironment.getApplication()
        // With activity checks on, only intents given a ResolveInfo can start. With only the web
        // page registered, rate opens that; once the store link is registered too, rate opens the
        // store.
        shadowOf(app).checkActivities(true)
        val browser = Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.lanmeza.ai.chatgpt"))
        shadowOf(app.packageManager).addResolveInfoForIntent(browser, ResolveInfo())
        dashboard.findViewById<View>(R.id.settings_rate_us).performClick()
        assertEquals(browser.data, shadowOf(dashboard).nextStartedActivity.data)
        val store = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.lanmeza.ai.chatgpt"))
        shadowOf(app.packageManager).addResolveInfoForIntent(store, ResolveInfo())
        dashboard.findViewById<View>(R.id.settings_rate_us).performClick()
        assertEquals(store.data, shadowOf(dashboard).nextStartedActivity.data)
        shadowOf(app).checkActivities(false)

        dashboard.findViewById<View>(R.id.settings_share).performClick()
        // Share and support go through choosers, so the real intent is the EXTRA_INTENT inside the
        // started one.
        val share = shadowOf(dashboard).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("Hey Check out this Great app:", share.getStringExtra(Intent.EXTRA_TEXT))
        dashboard.findViewById<View>(R.id.settings_support_frame).performClick()
        val mail = shadowOf(dashboard).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        // The mail intent's data is a mailto URI, and its scheme-specific part is the support
        // address.
        assertEquals("help@service.example", mail.data!!.schemeSpecificPart)
    }

    @Test
    fun currentLocationAsksForPermissionThenForGps() {
        val activity = Robolectric.buildActivity(LoginRequiredActivity::class.java).setup().get()
        val outcomes = mutableListOf<String>()
        val callback = object : LocationUtils.OnGetLatLngCallBack {
            override fun onPermissionDenied() { outcomes.add("denied") }
            override fun onSuccess(latLng: LatLng) { outcomes.add("$latLng") }
        }
        // Without location permission, the callback gets onPermissionDenied at once.
        LocationUtils().getCurrentLatLng(activity, callback)
        assertEquals(listOf("denied"), outcomes)
        shadowOf(activity.application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        shadowOf(activity.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
            .setProviderEnabled(LocationManager.GPS_PROVIDER, false)
        LocationUtils().getCurrentLatLng(activity, callback)
        // With permission granted but GPS off, a dialog asks the user to enable it, and the
        // callback receives nothing more.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        assertEquals(listOf("denied"), outcomes)
    }
}
