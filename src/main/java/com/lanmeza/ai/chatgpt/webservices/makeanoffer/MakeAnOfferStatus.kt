/*
 * Response body whose status field Gson fills from the JSON key "status".
 */
package com.lanmeza.ai.chatgpt.webservices.makeanoffer

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class MakeAnOfferStatus {

    @SerializedName("status")
    @Expose
    val status: String = ""
}
