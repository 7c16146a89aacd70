/*
 * Lists market share rows in a RecyclerView and shows only the first three unless showAll is set.
 * Assigning shares or showAll refreshes the whole list. Each row shows rank, name, USD value and
 * percent. Tapping a row that is a coin passes its id and name to the listener, while rows that
 * are not coins are labelled as other and ignore taps.
 */
package io.fendarex.hodler.view.market.global

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import io.fendarex.hodler.R
import io.fendarex.hodler.data.models.global.IMarketShare
import io.fendarex.hodler.enums.Currency
import io.fendarex.hodler.utils.format.PriceFormatUtils

class MarketSharesAdapter(
        private val context: Context,

        var listener: MarketSharesAdapter.IMarketSharesListener
) : RecyclerView.Adapter<MarketSharesAdapter.MarketShareViewHolder>() {

    var showAll: Boolean = false
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun getItemCount(): Int {
        // For example, 10 shares give 3 rows when showAll is false and 10 rows when it is true. A
        // null list gives 0 rows.
        return if (showAll) shares?.size ?: 0 else minOf(shares?.size ?: 0, 3)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MarketShareViewHolder {
        return MarketShareViewHolder(
                LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_market_share, parent, false)
        )
    }

    override fun onBindViewHolder(holder: MarketShareViewHolder, position: Int) {
        val mShare = shares?.get(position)

        if (null != mShare) {
            holder.bind(mShare)
        }

    }

    var shares: List<IMarketShare>? = null
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    inner class MarketShareViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        /**
         * Reassigned on every bind because holders are recycled; a null coinId makes the row
         * ignore clicks.
         */
        private var coinId: Long? = null
        private var coinName: String? = null

        init {
            // Registered once per holder, it reads coinId at click time, so it always acts on the
            // share bound most recently.
            itemView.findViewById<RelativeLayout>(R.id.layoutShareContent)!!
                    .setOnClickListener {

                        if (null != coinId) {
                            listener.onShareSelected(coinId!!, coinName)
                        }
                    }

        }

        fun bind(share: IMarketShare) {
            // A null isShareCoin() counts as not a coin here and in every check below.
            coinId = if (share.isShareCoin() == true) share.shareCmcCoinId() else null
            coinName = if (share.isShareCoin() == true) share.shareName() else null

            itemView.findViewById<TextView>(R.id.tvShareRank)!!
                    .text = if (share.isShareCoin() == true) share.shareRank()?.toString() ?: "" else ""

            val name =
                    if (share.isShareCoin() == true) share.shareName() ?: ""
                    else context.resources.getString(R.string.tag_other);
            itemView.findViewById<TextView>(R.id.tvShareName)!!
                    .text = name

            // A missing USD value is shown as zero in the default currency, with decimals.
            itemView.findViewById<TextView>(R.id.tvShareCap)!!
                    .text = PriceFormatUtils.formatPriceForDisplay(context,
                            share.shareValueUsd()?.toFloat() ?: 0f,
                            Currency.defaultCode,
                            showDecimals = true
                    )

            itemView.findViewById<TextView>(R.id.tvSharePercent)!!
                    .text = PriceFormatUtils.formatPercent(share.sharePercent(), false)

        }

    }

    interface IMarketSharesListener {
        fun onShareSelected(cmcCoinId: Long, coinName: String?)
    }

    companion object

}
