/*
 * Gson fills status and message from a JSON answer here; either stays null when its key is absent.
 */
package com.lanmeza.ai.chatgpt.webservices

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * The backend's plain answer: a status and, when it refuses, a message saying why.
 */
class StatusResponse {
    @Expose @SerializedName("status")
    var status: String? = null
    @Expose @SerializedName("message")
    var message: String? = null
}
