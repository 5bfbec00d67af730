/*
 * Top-level helpers shared by screens: push-token registration, reporting scroll positions of
 * lists, and a factory for the image picker.
 */
package com.lanmeza.ai.chatgpt.utils

import android.content.Context

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.asksira.bsimagepicker.BSImagePicker
import com.lanmeza.ai.chatgpt.webservices.RetrofitController
import com.lanmeza.ai.chatgpt.webservices.StatusResponse

import java.util.UUID

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import unnamed.AppConstants

/**
 * Sends this device's push token to the backend once per login. The token is made on first use
 * and kept in the preferences.
 */
fun sendTokenToServer(context: Context) {
    val session = SessionState.getInstance()
    // isTokenSent is set only after a success answer, so a failed send is tried again on the next
    // call.
    if (session.isTokenSent) return
    val preferences = context.getSharedPreferences(AppConstants.PREFERENCES_FILE, Context.MODE_PRIVATE)
    // The token is stored before sending, so a retry reuses the same value instead of making a new
    // one.
    val pushToken = preferences.getString(AppConstants.PREFERENCES.PUSH_TOKEN.toString(), null)
        ?: UUID.randomUUID().toString().also {
            session.saveValuesToPreferences(context, AppConstants.PREFERENCES.PUSH_TOKEN.toString(), it)
        }
    RetrofitController.sendPushToken(pushToken, object : Callback<StatusResponse> {
        override fun onResponse(call: Call<StatusResponse>, response: Response<StatusResponse>) {
            if (response.isSuccessful && "success" == response.body()?.status) {
                session.isTokenSent = true
                session.saveBooleanToPreferences(context, AppConstants.PREFERENCES.IS_TOKEN_SENT.toString(), true)
            }
        }

        // A failure is dropped without notice, and the flag stays false for the next attempt.
        override fun onFailure(call: Call<StatusResponse>, t: Throwable) {}
    })
}

/**
 * Reports the last visible position of a linear or grid list each time it scrolls.
 */
fun initScrollListener(recyclerView: RecyclerView, lazyProductLoading: LazyProductLoading) {
    recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            // GridLayoutManager extends LinearLayoutManager, so grids pass this cast; any other
            // manager returns without reporting.
            val layoutManager = recyclerView.layoutManager as? LinearLayoutManager ?: return
            // Called on every scroll step and also after layout passes, so the receiver may get
            // the same position many times.
            lazyProductLoading.onProductLoadRequired(layoutManager.findLastVisibleItemPosition())
        }
    })
}

fun getSingleImagePickerDialog(tag: String): BSImagePicker = BSImagePicker.newInstance(tag)
