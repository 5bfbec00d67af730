/*
 * Gson fills status and url from the upload answer that RetrofitController returns for
 * profile-picture uploads.
 */
package com.lanmeza.ai.chatgpt.webservices.settings

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Answer to an upload: on "success", url is where the stored file is served.
 */
class ProductUploadProductModel {
    @Expose @SerializedName("status")
    var status: String? = null
    @Expose @SerializedName("url")
    var url: String? = null
}
