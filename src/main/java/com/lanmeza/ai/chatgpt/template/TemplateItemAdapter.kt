/*
 * Shows templates as a RecyclerView grid of cards, each sized to half the parent's width, and
 * reports taps to an OnItemClickListener. The adapter reads from filteredItems, which starts as
 * the constructor list and is replaced by updateList or clearList, each followed by a full
 * refresh. When a card is bound, its icon string is turned into a FontAwesome enum name. If no
 * constant has that name, the constant nearest by edit distance is used instead.
 */
package com.lanmeza.ai.chatgpt.template

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.core.view.marginEnd
import androidx.core.view.marginStart
import androidx.recyclerview.widget.RecyclerView

import com.mikepenz.iconics.IconicsDrawable
import com.mikepenz.iconics.typeface.library.fontawesome.FontAwesome
import com.lanmeza.ai.chatgpt.R
import com.lanmeza.ai.chatgpt.webservices.templates.Template

import java.util.Locale

class TemplateItemAdapter(
    private val items: List<Template>,
    private val listener: OnItemClickListener
) : RecyclerView.Adapter<TemplateItemAdapter.TemplateViewHolder>() {
    /**
     * Backing list for positions and counts; the constructor list is used only as its starting
     * value.
     */
    private var filteredItems: List<Template> = items
    interface OnItemClickListener {
        fun onItemClick(item: Template)
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TemplateViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.template_item, parent, false)
        val cardView = view.findViewById<CardView>(R.id.template_card)
        val layoutParams = cardView.layoutParams
        val deviceWidth = parent.measuredWidth
        // Half the parent's measured width, less the card's start and end margins, so two cards
        // fit per row; for a 1080 px parent and 16 px margins on each side, 540 - 32 = 508 px.
        val cardWidth = deviceWidth / 2 - (cardView.marginStart + cardView.marginEnd)
        layoutParams.width = cardWidth
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        cardView.layoutParams = layoutParams
        return TemplateViewHolder(view)
    }

    override fun onBindViewHolder(holder: TemplateViewHolder, position: Int) {
        val item = filteredItems[position]
        holder.bind(item)
    }

    override fun getItemCount(): Int {
        return filteredItems.size
    }

    inner class TemplateViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val cardView: CardView = itemView.findViewById(R.id.template_card)
        private val iconView: ImageView = itemView.findViewById(R.id.icon)
        private val titleView: TextView = itemView.findViewById(R.id.title)
        private val descriptionView: TextView = itemView.findViewById(R.id.description)
        private val proLabelView: TextView = itemView.findViewById(R.id.pro_label)
        private lateinit var icon: IconicsDrawable
        fun bind(item: Template) {
            // Set on every bind because holders are recycled, so a click always reports the item
            // now shown.
            cardView.setOnClickListener {
                listener.onItemClick(item)
            }
            try {
                icon = IconicsDrawable(itemView.context).icon(FontAwesome.Icon.valueOf(convertIconFormat(item.icon)))
            } catch (e: IllegalArgumentException) {
                // Reached when valueOf finds no constant with the converted name; the search here
                // uses the raw icon string, not the converted one.
                val closestIcon = findClosestIconValue(item.icon)
                if (closestIcon != null) {
                    icon = IconicsDrawable(itemView.context).icon(FontAwesome.Icon.valueOf(closestIcon))
                }
            }
                iconView.setImageDrawable(icon)
            titleView.text = item.title
            descriptionView.text = item.description
            // The label shows only when active is exactly 1; any other value hides it and frees
            // its space.
            proLabelView.visibility = if (item.active == 1) View.VISIBLE else View.GONE
        }
    }
    fun updateList(newItems: List<Template>) {
        filteredItems = newItems
        notifyDataSetChanged()
    }
    @SuppressLint("NotifyDataSetChanged")
    fun clearList() {
        filteredItems = emptyList()
        notifyDataSetChanged()
    }

    // Turns a CSS icon class such as "fas fa-user-circle" into an enum name such as "faw_user_circle"
    private fun convertIconFormat(iconName: String): String {
        // Only the second space-separated token is used, so the style prefix such as "fas" is
        // dropped; a name with no prefix is used whole.
        val importantPart = iconName.split(" ").take(2).last().split("-")
        // A name with no dash leaves an empty rest, so "fa" alone yields "faw_".
        val iconType = importantPart[0].replace("fa", "faw")
        val iconNameWithoutType = importantPart.drop(1).joinToString("_")
        return "${iconType}_${iconNameWithoutType}"
    }

    // Picks the FontAwesome icon whose lowercased name has the smallest edit distance to iconName
    private fun findClosestIconValue(iconName: String): String? {
        var closestIcon: String? = null
        var minDistance = Int.MAX_VALUE

        // Strict < keeps the first constant, in enum order, among those tied for the smallest
        // distance; null comes back only if the enum has no constants.
        for (icon in FontAwesome.Icon.values()) {
            val distance = levenshteinDistance(iconName, icon.name.lowercase(Locale.getDefault()))
            if (distance < minDistance) {
                minDistance = distance
                closestIcon = icon.name
            }
        }

        return closestIcon
    }

    private fun levenshteinDistance(s1: String, s2: String): Int {
        // distances[i][j] holds the edit distance between the first i characters of s1 and the
        // first j of s2, so the table is (s1.length + 1) by (s2.length + 1), and row and column
        // zero count one insertion or deletion per character.
        val distances = Array(s1.length + 1) { IntArray(s2.length + 1) }

        for (i in 0..s1.length) {
            distances[i][0] = i
        }
        for (j in 0..s2.length) {
            distances[0][j] = j
        }

        for (i in 1..s1.length) {
            for (j in 1..s2.length) {
                // Each cell takes the cheapest of a deletion, an insertion or a substitution, and
                // a substitution is free when the characters match; for "cat" and "cut" only the
                // middle letters differ, giving 1.
                distances[i][j] = minOf(
                    distances[i - 1][j] + 1,
                    distances[i][j - 1] + 1,
                    distances[i - 1][j - 1] + cost(s1[i - 1], s2[j - 1])
                )
            }
        }
        return distances[s1.length][s2.length]
    }

    private fun cost(c1: Char, c2: Char): Int {
        return if (c1 == c2) 0 else 1
    }
}
