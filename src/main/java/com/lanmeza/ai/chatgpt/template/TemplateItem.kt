/*
 * Immutable display data for one template: icon, texts, pro flag and category.
 */
package com.lanmeza.ai.chatgpt.template

data class TemplateItem(
    val icon: Int,
    val title: String,
    val description: String,
    val blogUrl: String,
    val pro: Boolean,
    val categoryId: Int
)
