/*
 * Adapter that shows a replaceable list of Affiliate records. onCreateViewHolder inflates one row
 * layout. onBindViewHolder picks the record at the row's position and bind writes it into five
 * text views. updateList swaps in a whole new list and redraws every row. getItemCount reports the
 * current list size, so an empty list shows no rows.
 */
package com.lanmeza.ai.chatgpt.affiliate

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.lanmeza.ai.chatgpt.R

import unnamed.Affiliate

class AffiliateAdapter(private var affiliateList: List<Affiliate>) :
    RecyclerView.Adapter<AffiliateAdapter.AffiliateViewHolder>() {

    // ViewHolder class
    inner class AffiliateViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val commissionTextView: TextView = itemView.findViewById(R.id.affiliate_comission)
        private val totalTextView: TextView = itemView.findViewById(R.id.affiliate_total)
        private val rateTextView: TextView = itemView.findViewById(R.id.affiliate_comission_rate)
        private val dateTextView: TextView = itemView.findViewById(R.id.transaction_date)
        private val transactionIdTextView: TextView = itemView.findViewById(R.id.transaction_id)

        /**
         * Formats each field for display: a payment of 500 shows "500 ₹", a rate of 10 shows
         * "10%", and the commission and transaction id use their string form.
         */
        fun bind(affiliate: Affiliate) {
            commissionTextView.text = "${affiliate.commission}"
            totalTextView.text = "${affiliate.payment} \u20b9"
            rateTextView.text = "${affiliate.rate}%"
            dateTextView.text = affiliate.date
            transactionIdTextView.text = "${affiliate.transactionId}"
        }
    }

    // Inflate view holder layout
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AffiliateViewHolder {
        // attachToRoot is false because the RecyclerView adds the row to itself.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.affiliate_item, parent, false)
        return AffiliateViewHolder(view)
    }

    // Bind data to views
    override fun onBindViewHolder(holder: AffiliateViewHolder, position: Int) {
        // The position comes from the RecyclerView, which keeps it between 0 and getItemCount() -
        // 1.
        val affiliate = affiliateList[position]
        holder.bind(affiliate)
    }

    // Return the total count of items
    override fun getItemCount(): Int = affiliateList.size

    // Method to update the list
    fun updateList(newAffiliateList: List<Affiliate>) {
        affiliateList = newAffiliateList
        // Rebinds every visible row, with no per-item change animations.
        notifyDataSetChanged() // Notify the adapter that data has changed
    }
}
