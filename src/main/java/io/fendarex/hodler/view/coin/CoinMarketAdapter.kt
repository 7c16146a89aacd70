/*
 * Shows coin market rows in a RecyclerView, capped at five unless setShowAll(true) is called. Each
 * setter stores its value and calls notifyDataSetChanged, so visible rows are rebound with the
 * current list, limit and compact flag. Binding fills the row's text views and formats volume and
 * price in the default currency.
 */
package io.fendarex.hodler.view.coin

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import io.fendarex.hodler.R
import io.fendarex.hodler.data.models.market.CoinMarketItem
import io.fendarex.hodler.enums.Currency
import io.fendarex.hodler.utils.format.PriceFormatUtils

/**
* Adapter used to display coin markets and exchanges. Can show full list or limited number of items.
*/
class CoinMarketAdapter(private val context: Context) : RecyclerView.Adapter<CoinMarketAdapter.CoinMarketViewHolder>() {

	private var showAll = false
	private var compact = false
	private var items: List<CoinMarketItem>? = null

	/**
	 * A null list gives 0. For example, 12 items show 5 rows when showAll is false and 12 when it
	 * is true.
	 */
	override fun getItemCount() = if(showAll) items?.size ?: 0 else Math.min(items?.size ?: 0,MAX_ITEMS_TO_SHOW)

	fun setItems(newItems: List<CoinMarketItem>?) {
		items = newItems
		notifyDataSetChanged()
	}

	/**
	 * Yields -1 when the list or the item id is null.
	 */
	override fun getItemId(position: Int): Long = items?.get(position)?.id?.toLong() ?: -1L

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
			CoinMarketViewHolder(LayoutInflater.from(parent.context).inflate(2131427425, parent, false))

	override fun onBindViewHolder(holder: CoinMarketViewHolder, position: Int) {
		// A null list leaves the holder unbound.
		items?.get(position)?.let {
			holder.bind(it)
		}
	}

	/**
	 * Compact rows show a volume under ten million or ten billion with one decimal.
	 */
	fun setCompact(compact: Boolean) {
		this.compact = compact
		notifyDataSetChanged()
	}

	fun setShowAll(showAll: Boolean) {
		this.showAll = showAll
		notifyDataSetChanged()
	}

	inner class CoinMarketViewHolder(view: View) : RecyclerView.ViewHolder(view) {

		fun bind(marketItem: CoinMarketItem) {
			itemView.findViewById<TextView>(R.id.tvCoinMarketRank).text = marketItem.rank.toString()
			itemView.findViewById<TextView>(R.id.tvCoinMarketExchange).text = marketItem.exchange
			itemView.findViewById<TextView>(R.id.tvCoinMarketPair).text = "${marketItem.fromSymbol}/${marketItem.toSymbol}"
			// A missing volume is shown as zero, and compact is read here at bind time.
			itemView.findViewById<TextView>(R.id.tvCoinMarketVolume).text = PriceFormatUtils.formatPriceForDisplay(context,
					marketItem.volume24hUsd?.toFloat() ?: 0f,
					Currency.defaultCode, compact)
			itemView.findViewById<TextView>(R.id.tvCoinMarketPrice).text = PriceFormatUtils.formatCurrencyValue(marketItem.priceUsd,
					Currency.defaultCode, true, true)
			// A null percent is passed on to the formatter as null.
			itemView.findViewById<TextView>(R.id.tvCoinMarketVolumePercent).text = PriceFormatUtils.formatPercent(marketItem.volume24hPercent?.toFloat(), false)
		}
	}

	companion object {
		private const val MAX_ITEMS_TO_SHOW = 5
	}
}
