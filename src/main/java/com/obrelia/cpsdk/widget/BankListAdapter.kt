/*
 * Binds a list of FiInfo entries to rows that show each institution's name, and passes the tapped
 * entry to the onClick callback the caller supplies.
 */
package com.obrelia.cpsdk.widget

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obrelia.cpsdk.FiInfo
import com.obrelia.cpsdk.R

class BankListAdapter(private val bankList: List<FiInfo>?, private val onClick: (FiInfo) -> Unit) :
    RecyclerView.Adapter<BankListAdapter.BankViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BankViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.bank_item, parent, false)
        return BankViewHolder(view, onClick)
    }

    override fun getItemCount() = bankList!!.size

    override fun onBindViewHolder(holder: BankViewHolder, position: Int) {
        holder.bind(bankList!![position])
    }

    class BankViewHolder(itemView: View, val onClick: (FiInfo) -> Unit) : RecyclerView.ViewHolder(itemView) {

        private val bankTextView: TextView = itemView.findViewById(R.id.bank_name)
        private var currentBank: FiInfo? = null

        init {
            // The listener is set once per holder and reads currentBank at tap time, so after
            // recycling it reports whichever bank was bound last. Before the first bind
            // currentBank is null and a tap does nothing.
            itemView.setOnClickListener {
                currentBank?.let {
                    onClick(it)
                }
            }
        }

        fun bind(bank: FiInfo) {
            currentBank = bank
            bankTextView.text = bank.finame
        }
    }
}
