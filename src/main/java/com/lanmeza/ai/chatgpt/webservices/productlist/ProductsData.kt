/*
 * Gson maps the JSON id and name keys onto productId and productName; either stays null when
 * absent.
 */
package com.lanmeza.ai.chatgpt.webservices.productlist

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ProductsData {
    @Expose @SerializedName("id")
    var productId: String? = null
    @Expose @SerializedName("name")
    var productName: String? = null
}
