/*
 * Shows a live list of coins from a Realm query in a RecyclerView and reports taps and emptiness
 * to a listener. setResults swaps in new query results, moves the change listener from the old
 * results to the new ones, and refreshes the whole list. After that, the inner change listener
 * turns Realm's change sets into item-range notifications. Each refresh path ends by calling
 * onEmptyChanged with whether the list has no items.
 */
package io.fendarex.hodler.view.newalert.choosepair

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import io.fendarex.hodler.R
import io.fendarex.hodler.data.models.CmcCoin
import io.realm.OrderedCollectionChangeSet
import io.realm.OrderedRealmCollectionChangeListener
import io.realm.RealmResults

class PairAdapter(private val context: Context,
                  var listener: IPairListener): RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var results: RealmResults<CmcCoin>? = null
    private val realmListener = CoinsRealmChangeListener()
    /**
     * False both when no results are set and when the query has not finished loading, so attach
     * and detach only move the listener for loaded results.
     */
    private val isResultsLoaded: Boolean
        get() = results?.isLoaded ?: false

    inner class PairViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * Both stay null until bind runs, so tapping a row that was never bound reports nothing.
         */
        private var id: Long? = null
        private var symbol: String? = null

        init {
            itemView.findViewById<RelativeLayout>(R.id.layoutPairContent).setOnClickListener {
                if (id != null && symbol != null) {
                    listener.onPairSelected(id!!, symbol!!)
                }
            }
        }

        fun bind(coin: CmcCoin) {
            id = coin.id
            symbol = coin.symbol
            itemView.findViewById<TextView>(R.id.tvPairName).text = coin.name
            itemView.findViewById<TextView>(R.id.tvPairSymbol).text = coin.symbol
        }
    }

    /**
     * Reports 0 while results is null, which gives an empty list before setResults is called.
     */
    override fun getItemCount(): Int = count

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder
            = createPairViewHolder(parent, viewType)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int)
            = bindPair(holder as PairViewHolder, position)

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        if (isResultsLoaded) {
            results?.addChangeListener(realmListener)
        }
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        if (isResultsLoaded) {
            results?.removeChangeListener(realmListener)
        }
    }

    private val count: Int
        get() = results?.size ?: 0

    private fun createPairViewHolder(parent: ViewGroup, viewType: Int): PairViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.pair_item, parent, false)
        return PairViewHolder(view)
    }

    private fun bindPair(holder: PairViewHolder, position: Int) {
        // The adapter position is used directly as the index into results; a coin that is no
        // longer valid is skipped rather than bound.
        val coin = results?.get(position)
        coin?.run {
            if (isValid) {
                holder.bind(coin)
            }
        }
    }

    fun setResults(results: RealmResults<CmcCoin>?) {
        if (isResultsLoaded) {
            this.results?.removeChangeListener(realmListener)
        }
        // Passing null drops the old results and clears the list, and count then reports empty to
        // the listener.
        results?.addChangeListener(realmListener)
        this.results = results
        notifyDataSetChanged()
        listener.onEmptyChanged(count == 0)
    }

    private inner class CoinsRealmChangeListener : OrderedRealmCollectionChangeListener<RealmResults<CmcCoin>> {

        override fun onChange(coins: RealmResults<CmcCoin>, changeSet: OrderedCollectionChangeSet?) {
            // If there is no change information, just notify the dataset changed, and return.
            if (changeSet == null) {
                notifyDataSetChanged()
                listener.onEmptyChanged(count == 0)
                return
            }

            // For deletions, the adapter has to be notified in reverse order.
            val deletions = changeSet.deletionRanges
            // Removing later ranges first keeps earlier indices correct: with deletions at [1] and
            // [5], removing 5 first leaves index 1 pointing at the same row.
            for (i in deletions.indices.reversed()) {
                val range = deletions[i]
                notifyItemRangeRemoved(range.startIndex, range.length)
            }

            // These run after the deletions because Realm gives insertion indices in the updated
            // collection's positions.
            for (range in changeSet.insertionRanges) {
                notifyItemRangeInserted(range.startIndex, range.length)
            }

            // Change ranges also use the updated positions, so these rows are rebound after the
            // removals and insertions.
            for (range in changeSet.changeRanges) {
                notifyItemRangeChanged(range.startIndex, range.length)
            }
            listener.onEmptyChanged(count == 0)
        }
    }

    interface IPairListener {
        fun onPairSelected(id: Long, symbol: String)
        fun onEmptyChanged(empty: Boolean)
    }
}
