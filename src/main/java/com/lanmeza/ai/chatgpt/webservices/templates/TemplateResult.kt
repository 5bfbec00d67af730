package com.lanmeza.ai.chatgpt.webservices.templates

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * One category with its templates.
 */
data class TemplateResult(
    @Expose @SerializedName("title")
    val title: String,
    @Expose @SerializedName("templates")
    val templates: List<Template>
)
