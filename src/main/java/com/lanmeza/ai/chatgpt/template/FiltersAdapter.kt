/*
 * Shows a list of filter strings as rows where exactly one row is highlighted as selected. Binding
 * colours each row by comparing its position with selectedPosition. A tap on a different row moves
 * the selection, redraws the old and new rows, and reports the tapped filter to the registered
 * listener.
 */
package com.lanmeza.ai.chatgpt.template

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.lanmeza.ai.chatgpt.R

class FiltersAdapter(private val filters: List<String>, private val context: Context): RecyclerView.Adapter<FiltersAdapter.FilterViewHolder>() {
    private var mListener: OnItemClickListener? = null
    /**
     * Starts at 0, so the first filter is highlighted before any tap; with an empty list no row
     * matches.
     */
    private var selectedPosition: Int = 0

    fun setOnItemClickListener(listener: OnItemClickListener) {
        mListener = listener
    }

    inner class FilterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val filterText: TextView = itemView.findViewById(R.id.filter_text)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FilterViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_filter, parent, false)
        return FilterViewHolder(view)
    }

    override fun onBindViewHolder(holder: FilterViewHolder, position: Int) {
        val filter = filters[position]
        holder.filterText.text = filter
        // Sets the view's selected state as well as the explicit background and text colour below.
        holder.itemView.isSelected = this.selectedPosition == position
        if (this.selectedPosition == position) {
            holder.itemView.setBackgroundResource(R.drawable.filter_item_bg_selected)
            holder.filterText.setTextColor(ContextCompat.getColor(context, R.color.green))
        } else {
            holder.itemView.setBackgroundResource(R.drawable.filter_item_bg)
            holder.filterText.setTextColor(ContextCompat.getColor(context, R.color.white))
        }
        // The listener captures the position and filter from this bind, so a later tap uses these
        // values.
        holder.itemView.setOnClickListener {
            // Tapping the already selected row does nothing, so the listener is not told twice
            // about the same filter.
            if (this.selectedPosition == position) return@setOnClickListener
            val lastPosition = selectedPosition
            selectedPosition = position
            // Only the two affected rows are rebound; moving from 0 to 3 redraws rows 0 and 3.
            notifyItemChanged(lastPosition)
            notifyItemChanged(selectedPosition)
            mListener?.onFilterSelected(filter)
        }
    }

    override fun getItemCount() = filters.size

    /**
     * Moves the highlight the same way a tap does but never calls the listener.
     */
    fun setSelectedPosition(position: Int) {
        val lastPosition = selectedPosition
        selectedPosition = position
        notifyItemChanged(lastPosition)
        notifyItemChanged(selectedPosition)
    }

    interface OnItemClickListener {
        fun onFilterSelected(filter: String)
    }
}
