/*
 * Wraps the JSON results array that fetchTemplates returns, one TemplateResult per entry.
 */
package com.lanmeza.ai.chatgpt.webservices.templates

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class TemplateModels(
    @Expose @SerializedName("results")
    val results: List<TemplateResult>
)
