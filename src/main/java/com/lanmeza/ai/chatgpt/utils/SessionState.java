/*
 * Keeps one shared in-memory copy of the account, location, language and feature switches, with a
 * private SharedPreferences file as the store behind it. The constructor reloads only the account
 * fields, the login and token-sent flags and the language choice; every other field starts null or
 * false until a setter runs. Setters change memory only, so a value that must outlast the process
 * is also written through saveValuesToPreferences or saveBooleanToPreferences, under the key the
 * constructor reads. RetrofitController reads the session id and token on every request, and
 * LanguagePack reads the language code and the same preferences file.
 */
package com.lanmeza.ai.chatgpt.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanmeza.ai.chatgpt.AiMainApp;

import unnamed.AppConstants;

/**
 * The app's session in memory: who is logged in, the app config's switches and the chosen
 * language. On creation it restores the stored values from SharedPreferences.
 */
public class SessionState {

    /**
     * Built eagerly when the class is first used, reading preferences through AiMainApp's
     * instance, which must be set by then; it is a public non-final field, so getInstance returns
     * whatever it holds at the time of the call.
     */
    public static SessionState instance = new SessionState();

    /**
     * Account fields from here to profilePicUrl are restored by the constructor, removed from
     * storage by removePreference and nulled in memory by clearSession.
     */
    private String userId;
    private String email;
    private String userName;
    private String displayName;
    private String token;
    private String sessionId;
    private String profilePicUrl;
    /**
     * phoneNumber and address sit with the account fields, but this class never restores, removes
     * or clears them.
     */
    private String phoneNumber;
    private String address;
    /**
     * From here to continueBrowsingSubCategoryId, only the three selectedLanguage fields are
     * restored by the constructor; the rest start null on every launch.
     */
    private String appName;
    private String termsConditionUrl;
    private String privacyPolicyUrl;
    private String defaultCountry;
    private String selectedCountry;
    private String selectedCountryCode;
    private String selectedStateCode;
    private String selectedCityId;
    /**
     * LanguagePack sends this code when it fetches the language file, so a new code takes effect
     * on the next getLanguagePackData call.
     */
    private String selectedLanguageCode;
    private String selectedLanguageDirection;
    private String selectedState;
    private String selectedCity;
    private String selectedLanguage;
    private String continueBrowsingText;
    private String continueBrowsingCategoryId;
    private String continueBrowsingSubCategoryId;
    /**
     * login and tokenSent are the only flags that the constructor restores, removePreference
     * deletes and clearSession resets.
     */
    private boolean login;
    /**
     * The ad, social-login, payment and location switches have no stored copy here and
     * clearSession leaves them alone, so they survive a logout but start false on each launch.
     */
    private boolean googleBannerSupported;
    private boolean googleInterstitialSupported;
    private boolean facebookInterstitialSupported;
    private boolean googleLogin;
    private boolean facebookLogin;
    private boolean activateFbAd;
    private boolean userHasPremiumApp;
    private boolean loginFirstTime;
    private boolean tokenSent;
    private boolean payUMoneyActive;
    private boolean payStackActive;
    private boolean payPalActive;
    private boolean razorpayActive;
    private boolean flutterWaveActive;
    private boolean stripeActive;
    private boolean twoCheckOutActive;
    private boolean wireTransferActive;
    private boolean detectLiveLocation;

    /**
     * Because instance is built eagerly, this runs once per process unless another SessionState is
     * created, and later changes to storage are not picked up until then.
     */
    public SessionState() {
        SharedPreferences preferences = getPreferences(AiMainApp.Companion.getInstance());
        // A missing key yields null, which is the same state that removePreference leaves behind.
        sessionId = preferences.getString(AppConstants.PREFERENCES.SESSION_ID.toString(), null);
        token = preferences.getString(AppConstants.PREFERENCES.TOKEN.toString(), null);
        profilePicUrl = preferences.getString(AppConstants.PREFERENCES.PROFILE_PIC.toString(), null);
        userName = preferences.getString(AppConstants.PREFERENCES.USERNAME.toString(), null);
        email = preferences.getString(AppConstants.PREFERENCES.EMAIL.toString(), null);
        displayName = preferences.getString(AppConstants.PREFERENCES.DISPLAY_NAME.toString(), null);
        userId = preferences.getString(AppConstants.PREFERENCES.USER_ID.toString(), null);
        // Booleans default to false, so a fresh install or a removed LOGIN_STATUS reads as logged
        // out.
        login = preferences.getBoolean(AppConstants.PREFERENCES.LOGIN_STATUS.toString(), false);
        tokenSent = preferences.getBoolean(AppConstants.PREFERENCES.IS_TOKEN_SENT.toString(), false);
        // Unlike the account fields, the language trio has defaults (English, en and ltr), and
        // removePreference keeps their keys.
        selectedLanguage = preferences.getString(AppConstants.PREFERENCES.SELECTED_LANGUAGE.toString(), "English");
        selectedLanguageCode = preferences.getString(AppConstants.PREFERENCES.SELECTED_LANGUAGE_CODE.toString(), "en");
        selectedLanguageDirection = preferences.getString(AppConstants.PREFERENCES.SELECTED_LANGUAGE_DIRECTION.toString(), "ltr");
    }

    public static SessionState getInstance() {
        return instance;
    }

    /**
     * The stored login flag, which LoginActivity sets once everything else is in place.
     */
    public boolean isLoggedIn() {
        // Reads the same field as isLogin. setLogin and clearSession change it at once, while the
        // stored LOGIN_STATUS changes only through saveBooleanToPreferences or removePreference.
        return login;
    }

    /**
     * Package-private so LanguagePack can use the same file; the file name is fixed, so any
     * Context of the app reaches the same store.
     */
    static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(AppConstants.PREFERENCES_FILE, Context.MODE_PRIVATE);
    }

    public void saveValuesToPreferences(Context context, String key, String value) {
        // apply updates the preferences object at once and writes the file in the background; no
        // field of this class changes, so a caller also sets the matching field.
        getPreferences(context).edit().putString(key, value).apply();
    }

    /**
     * The value is a boxed Boolean, so a null fails on unboxing when it is passed to putBoolean.
     */
    public void saveBooleanToPreferences(Context context, String key, Boolean value) {
        getPreferences(context).edit().putBoolean(key, value).apply();
    }

    /**
     * Removes the stored account; the chosen language stays.
     */
    public void removePreference(Context context) {
        // One editor batches every removal into a single apply, so the account keys leave the
        // stored file together.
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.remove(AppConstants.PREFERENCES.SESSION_ID.toString());
        editor.remove(AppConstants.PREFERENCES.TOKEN.toString());
        editor.remove(AppConstants.PREFERENCES.PROFILE_PIC.toString());
        editor.remove(AppConstants.PREFERENCES.USERNAME.toString());
        editor.remove(AppConstants.PREFERENCES.EMAIL.toString());
        editor.remove(AppConstants.PREFERENCES.DISPLAY_NAME.toString());
        editor.remove(AppConstants.PREFERENCES.USER_ID.toString());
        // With LOGIN_STATUS gone, the next construction reads false, the getBoolean default.
        editor.remove(AppConstants.PREFERENCES.LOGIN_STATUS.toString());
        editor.remove(AppConstants.PREFERENCES.IS_TOKEN_SENT.toString());
        // Fields in memory keep their values; clearSession is the in-memory counterpart, and
        // logging out in both places needs both calls.
        editor.apply();
    }

    /**
     * Forgets the logged-in account in memory.
     */
    public void clearSession() {
        // Stored values are untouched, so a restart would restore this account unless
        // removePreference also ran.
        login = false;
        tokenSent = false;
        // Reset here, although this class never stores it, so it is false after every launch until
        // setUserHasPremiumApp runs.
        userHasPremiumApp = false;
        // With sessionId and token null, RetrofitController's interceptor sends no Cookie or token
        // header, because it skips null values.
        sessionId = null;
        token = null;
        profilePicUrl = null;
        userName = null;
        email = null;
        displayName = null;
        userId = null;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getToken() {
        return token;
    }

    /**
     * The interceptor reads this on each request, so a new token applies to calls sent after this;
     * the stored TOKEN changes only through saveValuesToPreferences.
     */
    public void setToken(String token) {
        this.token = token;
    }

    public String getSessionId() {
        return sessionId;
    }

    /**
     * Becomes the whole Cookie header value of every later request, as long as it is not null.
     */
    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getProfilePicUrl() {
        return profilePicUrl;
    }

    public void setProfilePicUrl(String profilePicUrl) {
        this.profilePicUrl = profilePicUrl;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getTermsConditionUrl() {
        return termsConditionUrl;
    }

    public void setTermsConditionUrl(String termsConditionUrl) {
        this.termsConditionUrl = termsConditionUrl;
    }

    public String getPrivacyPolicyUrl() {
        return privacyPolicyUrl;
    }

    public void setPrivacyPolicyUrl(String privacyPolicyUrl) {
        this.privacyPolicyUrl = privacyPolicyUrl;
    }

    public String getDefaultCountry() {
        return defaultCountry;
    }

    public void setDefaultCountry(String defaultCountry) {
        this.defaultCountry = defaultCountry;
    }

    public String getSelectedCountry() {
        return selectedCountry;
    }

    public void setSelectedCountry(String selectedCountry) {
        this.selectedCountry = selectedCountry;
    }

    public String getSelectedCountryCode() {
        return selectedCountryCode;
    }

    public void setSelectedCountryCode(String selectedCountryCode) {
        this.selectedCountryCode = selectedCountryCode;
    }

    public String getSelectedStateCode() {
        return selectedStateCode;
    }

    public void setSelectedStateCode(String selectedStateCode) {
        this.selectedStateCode = selectedStateCode;
    }

    public String getSelectedCityId() {
        return selectedCityId;
    }

    public void setSelectedCityId(String selectedCityId) {
        this.selectedCityId = selectedCityId;
    }

    public String getSelectedLanguageCode() {
        return selectedLanguageCode;
    }

    /**
     * Memory only: the next launch restores SELECTED_LANGUAGE_CODE from storage unless the caller
     * saves the new code under that key too.
     */
    public void setSelectedLanguageCode(String selectedLanguageCode) {
        this.selectedLanguageCode = selectedLanguageCode;
    }

    public String getSelectedLanguageDirection() {
        return selectedLanguageDirection;
    }

    /**
     * Falls back to ltr when nothing is stored; a new value outlasts a restart only if it is saved
     * under SELECTED_LANGUAGE_DIRECTION.
     */
    public void setSelectedLanguageDirection(String selectedLanguageDirection) {
        this.selectedLanguageDirection = selectedLanguageDirection;
    }

    public String getSelectedState() {
        return selectedState;
    }

    public void setSelectedState(String selectedState) {
        this.selectedState = selectedState;
    }

    public String getSelectedCity() {
        return selectedCity;
    }

    public void setSelectedCity(String selectedCity) {
        this.selectedCity = selectedCity;
    }

    public String getSelectedLanguage() {
        return selectedLanguage;
    }

    /**
     * Restored with a default of English; like the code and direction, a change here is lost on
     * restart unless it is saved under SELECTED_LANGUAGE.
     */
    public void setSelectedLanguage(String selectedLanguage) {
        this.selectedLanguage = selectedLanguage;
    }

    public String getContinueBrowsingText() {
        return continueBrowsingText;
    }

    public void setContinueBrowsingText(String continueBrowsingText) {
        this.continueBrowsingText = continueBrowsingText;
    }

    public String getContinueBrowsingCategoryId() {
        return continueBrowsingCategoryId;
    }

    public void setContinueBrowsingCategoryId(String continueBrowsingCategoryId) {
        this.continueBrowsingCategoryId = continueBrowsingCategoryId;
    }

    public String getContinueBrowsingSubCategoryId() {
        return continueBrowsingSubCategoryId;
    }

    public void setContinueBrowsingSubCategoryId(String continueBrowsingSubCategoryId) {
        this.continueBrowsingSubCategoryId = continueBrowsingSubCategoryId;
    }

    /**
     * Same field as isLoggedIn, so either accessor gives the same answer.
     */
    public boolean isLogin() {
        return login;
    }

    public void setLogin(boolean login) {
        this.login = login;
    }

    public boolean isGoogleBannerSupported() {
        return googleBannerSupported;
    }

    public void setGoogleBannerSupported(boolean googleBannerSupported) {
        this.googleBannerSupported = googleBannerSupported;
    }

    public boolean isGoogleInterstitialSupported() {
        return googleInterstitialSupported;
    }

    public void setGoogleInterstitialSupported(boolean googleInterstitialSupported) {
        this.googleInterstitialSupported = googleInterstitialSupported;
    }

    public boolean isFacebookInterstitialSupported() {
        return facebookInterstitialSupported;
    }

    public void setFacebookInterstitialSupported(boolean facebookInterstitialSupported) {
        this.facebookInterstitialSupported = facebookInterstitialSupported;
    }

    public boolean getGoogleLogin() {
        return googleLogin;
    }

    public void setGoogleLogin(boolean googleLogin) {
        this.googleLogin = googleLogin;
    }

    public boolean getFacebookLogin() {
        return facebookLogin;
    }

    public void setFacebookLogin(boolean facebookLogin) {
        this.facebookLogin = facebookLogin;
    }

    public boolean getActivateFbAd() {
        return activateFbAd;
    }

    public void setActivateFbAd(boolean activateFbAd) {
        this.activateFbAd = activateFbAd;
    }

    /**
     * Nothing here stores this flag, so it holds only what was set since launch, and clearSession
     * resets it to false.
     */
    public boolean isUserHasPremiumApp() {
        return userHasPremiumApp;
    }

    public void setUserHasPremiumApp(boolean userHasPremiumApp) {
        this.userHasPremiumApp = userHasPremiumApp;
    }

    public boolean isLoginFirstTime() {
        return loginFirstTime;
    }

    public void setLoginFirstTime(boolean loginFirstTime) {
        this.loginFirstTime = loginFirstTime;
    }

    public boolean isTokenSent() {
        return tokenSent;
    }

    /**
     * The constructor restores IS_TOKEN_SENT, so setting only this field is forgotten on restart;
     * clearSession and removePreference reset both copies.
     */
    public void setTokenSent(boolean tokenSent) {
        this.tokenSent = tokenSent;
    }

    /**
     * Like the other payment switches down to wireTransferActive, this starts false on each launch
     * and changes only through its setter.
     */
    public boolean isPayUMoneyActive() {
        return payUMoneyActive;
    }

    public void setPayUMoneyActive(boolean payUMoneyActive) {
        this.payUMoneyActive = payUMoneyActive;
    }

    public boolean isPayStackActive() {
        return payStackActive;
    }

    public void setPayStackActive(boolean payStackActive) {
        this.payStackActive = payStackActive;
    }

    public boolean isPayPalActive() {
        return payPalActive;
    }

    public void setPayPalActive(boolean payPalActive) {
        this.payPalActive = payPalActive;
    }

    public boolean isRazorpayActive() {
        return razorpayActive;
    }

    public void setRazorpayActive(boolean razorpayActive) {
        this.razorpayActive = razorpayActive;
    }

    public boolean isFlutterWaveActive() {
        return flutterWaveActive;
    }

    public void setFlutterWaveActive(boolean flutterWaveActive) {
        this.flutterWaveActive = flutterWaveActive;
    }

    public boolean isStripeActive() {
        return stripeActive;
    }

    public void setStripeActive(boolean stripeActive) {
        this.stripeActive = stripeActive;
    }

    public boolean is2CheckOutActive() {
        return twoCheckOutActive;
    }

    public void set2CheckOutActive(boolean twoCheckOutActive) {
        this.twoCheckOutActive = twoCheckOutActive;
    }

    public boolean isWireTransferActive() {
        return wireTransferActive;
    }

    public void setWireTransferActive(boolean wireTransferActive) {
        this.wireTransferActive = wireTransferActive;
    }

    public boolean getDetectLiveLocation() {
        return detectLiveLocation;
    }

    public void setDetectLiveLocation(boolean detectLiveLocation) {
        this.detectLiveLocation = detectLiveLocation;
    }
}
