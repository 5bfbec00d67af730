/*
 * Binds a mutable list of template categories to cards that show the category title and at most
 * its first two templates, each with a title, a description and an icon. A template's icon class
 * string is turned into a FontAwesome enum constant name; if that name is not a constant, the
 * constant with the smallest Levenshtein distance to the raw string is used. Taps on a template or
 * a category header go to the two listeners given to the constructor. updateList replaces the list
 * contents in place and rebinds every card. Opening a template page goes through SessionState,
 * which decides between the web view screen and the login screen.
 */
package com.lanmeza.ai.chatgpt.template

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.mikepenz.iconics.IconicsDrawable
import com.mikepenz.iconics.typeface.library.fontawesome.FontAwesome
import com.lanmeza.ai.chatgpt.R
import com.lanmeza.ai.chatgpt.login.LoginRequiredActivity
import com.lanmeza.ai.chatgpt.utils.SessionState
import com.lanmeza.ai.chatgpt.webservices.templates.Template
import com.lanmeza.ai.chatgpt.webservices.templates.TemplateModels
import com.lanmeza.ai.chatgpt.webservices.templates.TemplateResult

import java.util.Locale

/**
 * categories is the same list object the caller passed in, so updateList's clear and addAll also
 * change the caller's list.
 */
@SuppressLint("NotifyDataSetChanged")
class CategoryTemplateAdapter(
    private val categories: MutableList<TemplateResult>,
    private val templateListener: TemplateListener,
    private val categoryListener: CategoryListener
) : RecyclerView.Adapter<CategoryTemplateAdapter.CategoryViewHolder>() {

    /**
     * Stored by setOnCategoryClickListener.
     */
    private var mListener: TemplateFragment.OnCategoryClickListener? = null


    /**
     * Looks up the card's views once per inflated card, so later binds of a recycled holder reuse
     * them.
     */
    inner class CategoryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val categoryTitle: TextView = itemView.findViewById(R.id.template_title)
        val template1: LinearLayout = itemView.findViewById(R.id.template1)
        val template2: LinearLayout = itemView.findViewById(R.id.template2)
        val llCategoryHeader: LinearLayout = itemView.findViewById(R.id.ll_category_header)

    }

    interface TemplateListener {
        fun onTemplateSelected(template: Template)
    }

    interface CategoryListener {
        fun onCategoryClick(category: TemplateResult)
    }


    /**
     * attachToRoot is false because RecyclerView attaches the returned view itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoryViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.category_card, parent, false)
        return CategoryViewHolder(view)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onBindViewHolder(holder: CategoryViewHolder, position: Int) {
        val category = categories[position]
        holder.categoryTitle.text = category.title

        lateinit var icon1: IconicsDrawable
        lateinit var icon2: IconicsDrawable

        // Holders are recycled, so every branch sets both template visibilities; otherwise a card
        // that once showed two templates would keep stale rows when bound to a category with
        // fewer.
        if (category.templates.isNotEmpty()) {
            holder.template1.visibility = View.VISIBLE
            // Template 1
            val template1View = holder.template1.findViewById<View>(R.id.template_1)
            val template1Title = template1View.findViewById<TextView>(R.id.title)
            template1Title.text = category.templates[0].title

            val template1iconView: ImageView = template1View.findViewById(R.id.icon)
            val template1descriptionView: TextView = template1View.findViewById(R.id.description)
            template1descriptionView.text = category.templates[0].description

            // valueOf throws IllegalArgumentException when the converted name is not a FontAwesome
            // constant, which sends control to the nearest-match fallback.
            try {
                icon1 = IconicsDrawable(template1iconView.context)
                    .icon(FontAwesome.Icon.valueOf(convertIconFormat(category.templates[0].icon)))

            } catch (e: IllegalArgumentException) {
                // Invalid icon value, use the closest matching icon
                val closestIcon = findClosestIconValue(category.templates[0].icon)
                if (closestIcon != null) {
                    icon1 = IconicsDrawable(template1iconView.context).icon(FontAwesome.Icon.valueOf(closestIcon))
                }
            }
            template1iconView.setImageDrawable(icon1)

            // The listener is replaced on each bind and captures this position's category, so a
            // recycled holder never reports an old template.
            holder.template1.setOnClickListener {
                templateListener.onTemplateSelected(category.templates[0])
            }

            if (category.templates.size > 1) {
                holder.template2.visibility = View.VISIBLE
                // Template 2
                val template2View = holder.template2.findViewById<View>(R.id.template_2)
                val template2Title = template2View.findViewById<TextView>(R.id.title)
                template2Title.text = category.templates[1].title

                val template2iconView: ImageView = template2View.findViewById(R.id.icon)
                val template2descriptionView: TextView = template2View.findViewById(R.id.description)
                template2descriptionView.text = category.templates[1].description

                try {
                    icon2 = IconicsDrawable(template2iconView.context)
                        .icon(FontAwesome.Icon.valueOf(convertIconFormat(category.templates[1].icon)))
                } catch (e: IllegalArgumentException) {
                    // Invalid icon value, use the closest matching icon
                    val closestIcon = findClosestIconValue(category.templates[1].icon)
                    if (closestIcon != null) {
                        icon2 = IconicsDrawable(template2iconView.context).icon(FontAwesome.Icon.valueOf(closestIcon))
                    }
                }

                template2iconView.setImageDrawable(icon2)

                holder.template2.setOnClickListener {
                    templateListener.onTemplateSelected(category.templates[1])
                }
            } else {
                holder.template2.visibility = View.GONE
            }
        } else {
            holder.template1.visibility = View.GONE
            holder.template2.visibility = View.GONE
        }
        // Set on every bind, including for categories with no templates.
        holder.llCategoryHeader.setOnClickListener{
            categoryListener.onCategoryClick(category)
        }
    }

    /**
     * Builds the template page address from the slug and passes it on with the title.
     */
    @SuppressLint("SourceLockedOrientationActivity")
    private fun onTemplateItemClick(item: Template, context: Context) {
        val webviewUrl = "https://ai-templates.example/templates/${item.slug}"
        loadTemplateWebView(item.title, webviewUrl, context)
    }

    /**
     * Both intents are built, but only one is started, chosen by the session's login state; the
     * login intent carries no title or address extras.
     */
    private fun loadTemplateWebView(title: String, webviewUrl: String, context: Context) {
        val bundle = Bundle()
        bundle.putString("web_view_title", title)
        bundle.putString("template", webviewUrl)
        val intent = Intent(context, WebViewActivity::class.java)
        intent.putExtras(bundle)
        val intentLogin = Intent(context, LoginRequiredActivity::class.java)
        if (SessionState.getInstance().isLoggedIn()) {
            context.startActivity(intent)
        } else {
            context.startActivity(intentLogin)
        }
    }

    override fun getItemCount(): Int {
        return categories.size
    }

    /**
     * Keeps only templates whose title equals their own category's title, groups them by title
     * across all categories and cuts each group to two. Example: three categories titled Email,
     * each holding one template titled Email, give {"Email": [first two]}.
     */
    fun filterTemplatesByTitleAndLimit(tmplModels: TemplateModels): Map<String, List<Template>> {
        return tmplModels.results
            .flatMap { result ->
                result.templates.filter { template ->
                    template.title == result.title
                }
            }
            .groupBy { it.title }
            .mapValues { (_, templates) -> templates.take(2) }
    }


    /**
     * Mutating the list in place keeps the adapter and its caller pointing at one list.
     */
    @SuppressLint("NotifyDataSetChanged")
    fun updateList(newCategories: MutableList<TemplateResult>) {
        categories.clear() // Clear the existing data
        categories.addAll(newCategories) // Add the new data
        // Without this the RecyclerView would keep showing rows for the cleared data.
        this.notifyDataSetChanged()
    }

    /**
     * Turns an icon class string into a FontAwesome enum constant name. For example, "fa
     * fa-user-circle" splits into "fa" and "fa-user-circle", then into ["fa", "user", "circle"],
     * giving "faw_user_circle". A name without a space, such as "fa-user-circle", is read whole.
     */
    private fun convertIconFormat(iconName: String): String {
        val parts = iconName.split(" ") // Split by space
        val iconTypeAndName = parts.take(2).last().split("-") // Split by hyphen

        // String.replace changes every "fa" in the prefix, so "fab" becomes "fawb".
        val iconType = iconTypeAndName[0].replace("fa", "faw") // Replace "fa" with "faw"
        val iconWithoutType = iconTypeAndName.drop(1).joinToString("_") // Join the remaining parts with underscore

        return "${iconType}_$iconWithoutType"
    }

    // Custom function to find the closest icon value
    private fun findClosestIconValue(iconName: String): String? {
        // Stays null only if FontAwesome.Icon has no constants.
        var closestIcon: String? = null
        var minDistance = Integer.MAX_VALUE

        // Scans every constant; the strict less-than keeps the earliest constant on ties.
        for (icon in FontAwesome.Icon.values()) {
            // The raw icon string is compared with the lowercased constant name, so "fa-star"
            // against "faw_star" costs 2: insert "w" and swap "-" for "_".
            val distance = levenshteinDistance(iconName, icon.name.lowercase(Locale.getDefault()))
            if (distance < minDistance) {
                minDistance = distance
                closestIcon = icon.name
            }
        }

        return closestIcon
    }

    // Helper function to calculate Levenshtein distance between two strings
    private fun levenshteinDistance(s1: String, s2: String): Int {
        val m = s1.length
        val n = s2.length
        val dp = Array(m + 1) { IntArray(n + 1) }

        // Turning i characters into an empty string takes i deletions.
        for (i in 0..m) {
            dp[i][0] = i
        }

        // Building j characters from an empty string takes j insertions.
        for (j in 0..n) {
            dp[0][j] = j
        }

        for (i in 1..m) {
            for (j in 1..n) {
                // Matching characters carry the diagonal value over at no cost.
                val cost = if (s1[i - 1] == s2[j - 1]) 0 else 1
                // Takes the cheapest of deleting from s1, inserting into s1, or substituting the
                // current character.
                dp[i][j] = minOf(
                    dp[i - 1][j] + 1,
                    dp[i][j - 1] + 1,
                    dp[i - 1][j - 1] + cost
                )
            }
        }

        return dp[m][n]
    }

    /**
     * Replaces any listener set before.
     */
    fun setOnCategoryClickListener(listener: TemplateFragment.OnCategoryClickListener) {
        this.mListener = listener
    }


}
