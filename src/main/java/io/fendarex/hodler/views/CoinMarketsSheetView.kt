/*
 * Builds a bottom-sheet page that shows a coin's markets in a vertical list under a title and a
 * close icon. The constructor inflates the layout into this view, wires the close icon and sets up
 * the list and its adapter, and only then stores the listener. setCoinName and setMarkets fill the
 * title and the list afterwards. A header shadow follows the list's scroll position.
 */
package io.fendarex.hodler.views

import android.content.Context
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import io.fendarex.hodler.R
import io.fendarex.hodler.data.models.market.CoinMarketItem
import io.fendarex.hodler.view.coin.CoinMarketAdapter

/**
 * Bottom-sheet page listing a coin's markets; the close icon reports through hideBottomSheet.
 */
class CoinMarketsSheetView : RelativeLayout {

    var listener: BottomSheetView.IBottomSheetView? = null

    private lateinit var marketsAdapter: CoinMarketAdapter

    constructor(context: Context, listener: BottomSheetView.IBottomSheetView) : super(context) {
        RelativeLayout.inflate(context, R.layout.layout_coin_markets, this)
        id = R.id.sheetCoinMarkets
        // The handler reads this.listener at tap time, so whichever listener is assigned when the
        // icon is tapped is the one told to hide the sheet.
        findViewById<ImageView>(R.id.ivCloseCoinMarkets).setOnClickListener { this.listener?.hideBottomSheet() }
        initRecyclerView()
        this.listener = listener
    }

    private fun initRecyclerView() {
        findViewById<RecyclerView>(R.id.recyclerViewMarkets).layoutManager = LinearLayoutManager(context,
                LinearLayoutManager.VERTICAL, false)
        findViewById<RecyclerView>(R.id.recyclerViewMarkets).itemAnimator = object : DefaultItemAnimator() {
            // Returning true lets an updated item rebind in its existing holder instead of
            // animating a swap to a new holder.
            override fun canReuseUpdatedViewHolder(viewHolder: RecyclerView.ViewHolder): Boolean = true
        }
        findViewById<RecyclerView>(R.id.recyclerViewMarkets).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Show the header shadow only while the list is scrolled away from the top
                findViewById<View>(R.id.viewCoinMarketsShadow).visibility =
                        if (recyclerView.computeVerticalScrollOffset() > 0) VISIBLE else INVISIBLE
                super.onScrolled(recyclerView, dx, dy)
            }
        })
        marketsAdapter = CoinMarketAdapter(context)
        marketsAdapter.setCompact(true)
        marketsAdapter.setShowAll(true)
        findViewById<RecyclerView>(R.id.recyclerViewMarkets).adapter = marketsAdapter
    }

    fun setCoinName(coinName: String?) {
        findViewById<TextView>(R.id.tvCoinMarketsTitle).text =
                resources.getString(R.string.coin_markets_title, coinName ?: "")
    }

    fun setMarkets(marketsList: List<CoinMarketItem>?) {
        // The list, null included, is handed straight to the adapter.
        marketsAdapter.setItems(marketsList)
    }

}
