/*
 * A debug listener attached to profile picture loads: each outcome is logged under the ProfilePic
 * tag, together with the model that was loaded.
 */
package com.lanmeza.ai.chatgpt.settings

import android.graphics.drawable.Drawable
import android.util.Log

import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

/**
 * Logs how the profile picture load ended; returning false leaves the image or placeholder to
 * Glide.
 */
class ProfilePicRequestListener : RequestListener<Drawable> {

    override fun onLoadFailed(
        e: GlideException?,
        model: Any?,
        target: Target<Drawable>?,
        isFirstResource: Boolean
    ): Boolean {
        // The exception is passed to Log.d, so its stack trace is logged along with the failure.
        Log.d("ProfilePic", "Profile picture not loaded from $model", e)
        return false
    }

    override fun onResourceReady(
        resource: Drawable?,
        model: Any?,
        target: Target<Drawable>?,
        dataSource: DataSource?,
        isFirstResource: Boolean
    ): Boolean {
        Log.d("ProfilePic", "Profile picture loaded from $model")
        return false
    }
}
