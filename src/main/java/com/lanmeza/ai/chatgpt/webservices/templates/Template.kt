package com.lanmeza.ai.chatgpt.webservices.templates

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * icon is a CSS class string such as "fa fa-pen"; active is 1 for a pro template.
 */
data class Template(
    @Expose @SerializedName("title")
    val title: String,
    @Expose @SerializedName("description")
    val description: String,
    @Expose @SerializedName("icon")
    val icon: String,
    @Expose @SerializedName("slug")
    val slug: String,
    @Expose @SerializedName("active")
    val active: Int,
    @Expose @SerializedName("category_id")
    val categoryId: Int
)
