/*
 * Wraps one lazily built Retrofit ApiService behind plain functions, each of which enqueues a call
 * with the caller's callback and returns at once. api() rebuilds the OkHttp client and service
 * when none exists or AppConstants.BASE_URL no longer matches the URL they were built for. An
 * interceptor reads SessionState's session id and token each time a request is sent and leaves out
 * whichever is null. Gson converts request and response bodies.
 */
package com.lanmeza.ai.chatgpt.webservices

import android.os.Handler
import android.os.Looper

import com.google.gson.JsonArray
import com.lanmeza.ai.chatgpt.appconfig.AppConfigModel
import com.lanmeza.ai.chatgpt.utils.SessionState
import com.lanmeza.ai.chatgpt.webservices.login.UserLoginData
import com.lanmeza.ai.chatgpt.webservices.login.UserLoginStatus
import com.lanmeza.ai.chatgpt.webservices.membership.MembershipPlan
import com.lanmeza.ai.chatgpt.webservices.productlist.ProductInputData
import com.lanmeza.ai.chatgpt.webservices.registration.UserRegistrationData
import com.lanmeza.ai.chatgpt.webservices.registration.UserRegistrationStatus
import com.lanmeza.ai.chatgpt.webservices.settings.ProductUploadProductModel
import com.lanmeza.ai.chatgpt.webservices.templates.TemplateModels
import com.lanmeza.ai.chatgpt.webservices.transaction.TransactionModel

import okhttp3.MultipartBody
import okhttp3.OkHttpClient

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query

import unnamed.AffiliateResponse
import unnamed.AppConstants

/**
 * The backend's calls. Every call carries the session cookie and token of SessionState, and every
 * callback runs on the main thread.
 */
object RetrofitController {

    /**
     * Retrofit rejects a base URL without a trailing slash, and each path here is resolved against
     * it, with every endpoint chosen by the action query on index.php.
     */
    interface ApiService {
        @POST("index.php?action=register")
        fun registerUser(@Body data: UserRegistrationData): Call<UserRegistrationStatus>

        @POST("index.php?action=login")
        fun loginUser(@Body data: UserLoginData): Call<UserLoginStatus>

        @POST("index.php?action=forgot_password")
        fun forgotPassword(@Body data: Map<String, String>): Call<StatusResponse>

        @POST("index.php?action=push_token")
        fun sendPushToken(@Body data: Map<String, String>): Call<StatusResponse>

        /**
         * Retrofit leaves null query values out of the URL, so unset paging fields are not sent at
         * all.
         */
        @GET("index.php?action=transactions")
        fun fetchUserTransactions(
            @Query("user_id") userId: String?,
            @Query("page") page: String?,
            @Query("limit") limit: String?
        ): Call<List<TransactionModel>>

        @GET("index.php?action=affiliates")
        fun fetchAffiliates(): Call<AffiliateResponse>

        /**
         * A part without a name takes its form field name and content type from how the caller
         * built the MultipartBody.Part.
         */
        @Multipart
        @POST("index.php?action=upload_profile_picture")
        fun updateUserProfilePic(@Part file: MultipartBody.Part): Call<ProductUploadProductModel>

        @GET("index.php?action=app_config")
        fun fetchAppConfig(@Query("language_code") languageCode: String?): Call<AppConfigModel>

        /**
         * The body is kept as a raw JsonArray, which LanguagePack turns back into a string before
         * storing and parsing it.
         */
        @GET("index.php?action=language_file")
        fun fetchLanguageFile(@Query("language_code") languageCode: String?): Call<JsonArray>

        @GET("index.php?action=membership_plan")
        fun fetchCurrentUserMembershipPlan(): Call<MembershipPlan>

        @GET("index.php?action=templates")
        fun fetchTemplates(): Call<TemplateModels?>
    }

    /**
     * baseUrl records the URL that the current service was built for, so api() can tell when
     * BASE_URL has moved.
     */
    private var baseUrl: String? = null
    private var service: ApiService? = null

    /**
     * Built again whenever AppConstants.BASE_URL changes.
     */
    private fun api(): ApiService {
        // Compares by value; the first call, or any call after BASE_URL changes, builds a fresh
        // client and service and drops the old ones.
        if (service == null || baseUrl != AppConstants.BASE_URL) {
            val client = OkHttpClient.Builder()
                .addInterceptor { chain ->
                    val request = chain.request().newBuilder()
                    // Headers are read from SessionState on each request rather than when the
                    // client is built, so a login or clearSession applies to the next call without
                    // a rebuild.
                    SessionState.getInstance().sessionId?.let { request.header("Cookie", it) }
                    SessionState.getInstance().token?.let { request.header("token", it) }
                    chain.proceed(request.build())
                }
                .build()
            baseUrl = AppConstants.BASE_URL
            // The executor posts through a main-looper Handler, so a callback runs after the main
            // thread finishes its current work, never inline with the enqueue.
            service = Retrofit.Builder()
                .baseUrl(AppConstants.BASE_URL)
                .client(client)
                .callbackExecutor { Handler(Looper.getMainLooper()).post(it) }
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(ApiService::class.java)
        }
        // Non-null here, since the branch above assigns it whenever it was null.
        return service!!
    }

    fun registerUser(data: UserRegistrationData, callback: Callback<UserRegistrationStatus>) =
        api().registerUser(data).enqueue(callback)

    fun loginUserUsingUsername(data: UserLoginData, callback: Callback<UserLoginStatus>) =
        api().loginUser(data).enqueue(callback)

    /**
     * Gson writes the map as a JSON object with the single field email.
     */
    fun forgotPassword(email: String, callback: Callback<StatusResponse>) =
        api().forgotPassword(mapOf("email" to email)).enqueue(callback)

    fun sendPushToken(token: String, callback: Callback<StatusResponse>) =
        api().sendPushToken(mapOf("push_token" to token)).enqueue(callback)

    /**
     * Without paging data the backend answers every transaction at once.
     */
    fun fetchUserTransactions(userId: String?, callback: Callback<List<TransactionModel>>, paging: ProductInputData? = null) =
        api().fetchUserTransactions(userId, paging?.pageNumber, paging?.limit).enqueue(callback)

    fun fetchAffiliates(callback: Callback<AffiliateResponse>) =
        api().fetchAffiliates().enqueue(callback)

    fun updateUserProfilePic(file: MultipartBody.Part, callback: Callback<ProductUploadProductModel>) =
        api().updateUserProfilePic(file).enqueue(callback)

    /**
     * languageCode is passed as given; a null code is left out of the query.
     */
    fun fetchAppConfig(languageCode: String?, callback: Callback<AppConfigModel>) =
        api().fetchAppConfig(languageCode).enqueue(callback)

    fun fetchLanguageFile(languageCode: String?, callback: Callback<JsonArray>) =
        api().fetchLanguageFile(languageCode).enqueue(callback)

    fun fetchCurrentUserMembershipPlan(callback: Callback<MembershipPlan>) =
        api().fetchCurrentUserMembershipPlan().enqueue(callback)

    fun fetchTemplates(callback: Callback<TemplateModels?>) =
        api().fetchTemplates().enqueue(callback)
}
