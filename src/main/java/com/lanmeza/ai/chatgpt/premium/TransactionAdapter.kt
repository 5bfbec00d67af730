/*
 * Binds a fixed list of transactions to recycler rows. The adapter never changes the list, so new
 * data needs a new adapter or a notify call from the owner.
 */
package com.lanmeza.ai.chatgpt.premium

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.lanmeza.ai.chatgpt.R
import com.lanmeza.ai.chatgpt.webservices.transaction.TransactionModel

import java.text.DateFormat
import java.util.Date

/**
 * Rows of the user's transactions: title, amount with its currency and the date of payment.
 */
class TransactionAdapter(private val transactions: List<TransactionModel>) :
    RecyclerView.Adapter<TransactionAdapter.TransactionViewHolder>() {

    inner class TransactionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Views are looked up once per holder and reused for every row that holder binds.
         */
        private val titleTextView: TextView = itemView.findViewById(R.id.transaction_title)
        private val amountTextView: TextView = itemView.findViewById(R.id.transaction_amount)
        private val dateTextView: TextView = itemView.findViewById(R.id.transaction_date)

        fun bind(transaction: TransactionModel) {
            titleTextView.text = transaction.title
            // For example, amount "9.99" with currency "USD" shows as "9.99 USD".
            amountTextView.text = "${transaction.amount} ${transaction.currency}"
            // transaction_time is read as Unix seconds and multiplied by 1000 for Date. For
            // example, "86400" becomes 86400000 ms, one day after the epoch, shown in the device's
            // date style. A missing or non-numeric value leaves the date blank.
            dateTextView.text = transaction.transaction_time?.toLongOrNull()
                ?.let { DateFormat.getDateInstance().format(Date(it * 1000)) } ?: ""
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TransactionViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.transaction_item, parent, false)
        return TransactionViewHolder(view)
    }

    override fun onBindViewHolder(holder: TransactionViewHolder, position: Int) {
        holder.bind(transactions[position])
    }

    override fun getItemCount(): Int = transactions.size
}
