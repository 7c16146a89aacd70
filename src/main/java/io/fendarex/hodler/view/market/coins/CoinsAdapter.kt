/*
 * Shows a RecyclerView list of coins backed by live Realm query results, keeping the list in step
 * with the data and offering a long-press gesture that toggles a coin's favorite state.
 * submitCoins hands in new results, and updateCoins moves the single shared Realm change listener
 * onto them, so database changes become fine-grained insert, remove and change notifications. Each
 * row's view holder caches the bound coin's id, name and both prices so a price-only refresh and
 * the delayed favorite toggle can run without re-reading the coin. Clicks, favorite toggles and
 * empty or non-empty transitions are reported back through ICoinsListener.
 */
package io.fendarex.hodler.view.market.coins

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewAnimationUtils
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.AccelerateInterpolator
import io.fendarex.hodler.R
import io.fendarex.hodler.data.models.CmcCoin
import io.fendarex.hodler.extensions.isVisible
import io.fendarex.hodler.extensions.setVisible
import io.fendarex.hodler.utils.ColorUtils
import io.fendarex.hodler.utils.Logs
import io.fendarex.hodler.utils.Vibrator
import io.fendarex.hodler.utils.format.PriceFormatUtils
import io.fendarex.hodler.view.base.BaseFragment
import io.realm.OrderedCollectionChangeSet
import io.realm.OrderedRealmCollectionChangeListener
import io.realm.RealmResults
import kotlinx.android.synthetic.main.coin_item.view.*
import kotlin.math.hypot

class CoinsAdapter(private val fragment: BaseFragment,
                   val listener: ICoinsListener,
                   private val currency: String,
                   private var priceInBtc: Boolean) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Null until the first submitCoins call, and countCoins treats that as an empty list.
     */
    private var coins: RealmResults<CmcCoin>? = null
    val isFiltered: Boolean get() = filtered
    private var filtered = false
    private var favoritesEnabled = true
    /**
     * Read at bind time for the star icon and at long-press time to decide whether the gesture
     * adds or removes, so replacing it affects later binds and gestures only.
     */
    var favoriteIds: MutableSet<Long> = HashSet()
    private val realmListener = CoinsRealmChangeListener()

    /**
     * A single instance is reused, which lets updateCoins and the attach and detach callbacks
     * remove exactly the listener they added.
     */
    private inner class CoinsRealmChangeListener : OrderedRealmCollectionChangeListener<RealmResults<CmcCoin>> {
        override fun onChange(t: RealmResults<CmcCoin>?, changeSet: OrderedCollectionChangeSet?) {
            // A null change set is treated as a full refresh rather than a set of ranges.
            if (changeSet == null) {
                notifyDataSetChanged()
                listener.onEmptyStateChanged(countCoins() == 0)
                return
            }

            // Deletions are applied from the end so earlier indices stay valid
            for (range in changeSet.deletionRanges.reversed()) {
                notifyItemRangeRemoved(range.startIndex, range.length)
            }
            for (range in changeSet.insertionRanges) {
                notifyItemRangeInserted(range.startIndex, range.length)
            }
            for (range in changeSet.changeRanges) {
                notifyItemRangeChanged(range.startIndex, range.length)
            }

            listener.onEmptyStateChanged(countCoins() == 0)
        }
    }

    /**
     * Swaps which results the adapter observes, then redraws everything and reports whether the
     * new list is empty (a null argument counts as empty).
     */
    private fun updateCoins(realmResults: RealmResults<CmcCoin>?) {
        // Removed whether or not the old results have loaded, since the line below adds the
        // listener to any results.
        coins?.removeChangeListener(realmListener)
        realmResults?.addChangeListener(realmListener)
        coins = realmResults
        notifyDataSetChanged()
        listener.onEmptyStateChanged(countCoins() == 0)
    }

    private fun isLoaded(): Boolean {
        return coins?.isLoaded ?: false
    }

    private fun countCoins(): Int {
        return coins?.size ?: 0
    }

    override fun getItemCount(): Int {
        return countCoins()
    }

    override fun getItemViewType(position: Int): Int {
        return 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createCoinViewHolder(parent, viewType)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindCoin(holder as CoinViewHolder, position)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
        bindCoinWithPayloads(holder as CoinViewHolder, position, payloads)
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        // Re-adds the listener only for results that have loaded; onDetachedFromRecyclerView
        // checks the same condition before removing it.
        if (isLoaded()) {
            coins?.addChangeListener(realmListener)
        }
    }

    fun bindCoin(holder: CoinViewHolder, position: Int) {
        // An out-of-range position on a null list just leaves the holder as it was.
        val coin = coins?.get(position) ?: return
        // An invalid coin keeps the holder's previous text, but the shadow and star below are
        // still updated for this position.
        if (coin.isValid) {
            holder.bind(coin, priceInBtc)
        }
        // The divider shadow is hidden only on the last row.
        holder.setShadowVisible(position != itemCount - 1)
        holder.setFavoriteIconVisible(favoritesEnabled && coin.isValid && favoriteIds.contains(coin.id))
    }

    fun bindCoinWithPayloads(holder: CoinViewHolder, position: Int, payloads: MutableList<Any>) {
        // With no payloads, the base implementation falls back to the two-argument
        // onBindViewHolder, which does a full bindCoin.
        if (payloads == null || payloads.isEmpty()) {
            return super.onBindViewHolder(holder, position, payloads)
        }
        for (payload in payloads) {
            // Only the price text is redrawn here, from the prices cached at the last full bind,
            // so the rest of the row is left untouched.
            if (payload is PriceTypeUpdatePayload) {
                holder.updatePrice(payload.isPriceBtc)
            }
        }
    }

    fun submitCoins(coins: RealmResults<CmcCoin>, filtered: Boolean) {
        this.filtered = filtered
        // Filtered lists never show the favorite star, whatever favoriteIds holds.
        this.favoritesEnabled = !filtered
        updateCoins(coins)
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        if (isLoaded()) {
            coins?.removeChangeListener(realmListener)
        }
    }

    fun setPriceInBtc(isBtc: Boolean) {
        priceInBtc = isBtc
        // Sending a payload makes RecyclerView do the partial bind in bindCoinWithPayloads instead
        // of rebinding each whole row.
        notifyItemRangeChanged(0, countCoins(), PriceTypeUpdatePayload(isBtc))
    }

    fun createCoinViewHolder(parent: ViewGroup, viewType: Int): CoinViewHolder {
        return CoinViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.coin_item, parent, false))
    }

    val isEmpty: Boolean get() = countCoins() == 0

    data class PriceTypeUpdatePayload(val isPriceBtc: Boolean)

    inner class CoinViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        /**
         * These four values are copied from the coin in bind so later callbacks don't need the
         * Realm object.
         */
        private var coinName: String? = null
        private var coinId: Long? = null
        private var priceCurrency: Double? = null
        private var priceBtc: Double? = null
        /**
         * Set only on ACTION_DOWN and cleared by a click or a handled long click, so a long press
         * acts only after a fresh touch-down.
         */
        private var touchX: Float? = null
        private var touchY: Float? = null
        private var hideFavoriteTask: Runnable? = null
        /**
         * Resolved once per holder; the !! throws if the fragment has no context when a holder is
         * created.
         */
        private val colorNeutral = ColorUtils.getThemeColor(fragment.context!!, R.attr.colorPriceUnchanged)
        private val colorPositive = ColorUtils.getThemeColor(fragment.context!!, R.attr.colorPricePositive)
        private val colorNegative = ColorUtils.getThemeColor(fragment.context!!, R.attr.colorPriceNegative)

        init {
            itemView.layoutContent.setOnTouchListener { _, event ->
                try {
                    if (event.action == MotionEvent.ACTION_DOWN) {
                        touchX = event.x
                        touchY = event.y
                    }
                } catch (e: IllegalArgumentException) {
                    Logs.logError(this@CoinViewHolder, e.message ?: "", e)
                }
                // Returning false leaves the event unconsumed, so the click and long-click
                // listeners below still fire.
                false
            }
            itemView.layoutContent.setOnClickListener {
                touchX = null
                touchY = null
                if (coinId != null) {
                    listener.onCoinClick(coinId!!, coinName)
                }
            }
            itemView.layoutContent.setOnLongClickListener {
                if (touchX != null && touchY != null) {
                    Vibrator.vibrate(fragment.context!!)
                    showFavoriteReveal(touchX!!, touchY!!)
                    touchX = null
                    touchY = null
                }
                // Returning true consumes the long press, so no click follows it.
                true
            }
        }

        private fun colorForChange(change: Double?): Int {
            return when {
                change == null -> colorNeutral
                // Only strictly positive changes get the positive color; an exact 0.0 falls
                // through to the negative color.
                change > 0 -> colorPositive
                else -> colorNegative
            }
        }

        private fun showFavoriteReveal(x: Float, y: Float) {
            // The wording and the later toggle both use the favorite state at the moment of the
            // press.
            val isFavorite = favoriteIds.contains(coinId)
            val textResId = if (isFavorite) R.string.item_coin_favorite_removed else R.string.item_coin_favorite_added
            itemView.tvFavoriteText.text = itemView.resources.getString(textResId, coinName)

            // The end radius is the distance from the touch point to the farthest corner, so the
            // circle covers the whole row. Example: a 400x100 row touched at (100, 30) gives
            // hypot(max(300, 100), max(70, 30)) = hypot(300, 70), about 308.
            val finalRadius = hypot(maxOf(itemView.layoutContent.width - x, x), maxOf(itemView.layoutContent.height - y, y)).toFloat()
            val anim = ViewAnimationUtils.createCircularReveal(itemView.layoutFavorite, x.toInt(), y.toInt(), 0f, finalRadius)
            anim.duration = 250L
            anim.interpolator = AccelerateDecelerateInterpolator()
            itemView.layoutFavorite.visibility = View.VISIBLE
            anim.start()

            itemView.tvFavoriteCancel.setOnClickListener {
                // Cancelling removes the pending task before it runs, so no favorite change is
                // reported, and collapses the overlay toward the cancel button.
                if (itemView.layoutFavorite.isVisible() && hideFavoriteTask != null) {
                    itemView.layoutFavorite.removeCallbacks(hideFavoriteTask)
                    animateFavorite(true)
                }
            }

            // Captured locally so the delayed task still toggles the coin that was pressed, even
            // if the holder is rebound to another coin meanwhile.
            val coinId = coinId
            hideFavoriteTask = Runnable {
                animateFavorite(false)
                if (coinId != null) {
                    listener.onFavoriteChanged(coinId, !isFavorite)
                    // The star is only updated if this holder still shows the same coin.
                    if (this@CoinViewHolder.coinId == coinId) setFavoriteIconVisible(!isFavorite)
                }
                this@CoinViewHolder.hideFavoriteTask = null
            }

            // The change is committed two seconds after the reveal unless cancel is tapped first.
            itemView.layoutFavorite.postDelayed(hideFavoriteTask, 2000L)
        }

        private fun animateFavorite(hide: Boolean) {
            if (hide) {
                // The circle shrinks toward the cancel button's centre. Its radius is the distance
                // from that point to the row's farthest corner, computed as in showFavoriteReveal.
                val cx = itemView.tvFavoriteCancel.x + itemView.tvFavoriteCancel.width / 2
                val cy = itemView.tvFavoriteCancel.y + itemView.tvFavoriteCancel.height / 2
                val finalRadius = hypot(maxOf(itemView.layoutContent.width - cx, cx), maxOf(itemView.layoutContent.height - cy, cy)).toFloat()
                val anim = ViewAnimationUtils.createCircularReveal(itemView.layoutFavorite, cx.toInt(), cy.toInt(), finalRadius, 0f)
                anim.duration = 200L
                anim.interpolator = AccelerateInterpolator()
                anim.addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        super.onAnimationEnd(animation)
                        itemView.layoutFavorite.visibility = View.INVISIBLE
                    }
                })
                anim.start()
            } else {
                // The automatic path fades out instead, then restores alpha to 1 so the next
                // reveal starts fully opaque.
                itemView.layoutFavorite.animate().alpha(0f).setDuration(200L).withEndAction {
                    itemView.layoutFavorite.visibility = View.INVISIBLE
                    itemView.layoutFavorite.alpha = 1f
                }.start()
            }
        }

        fun bind(coin: CmcCoin, priceInBtc: Boolean) {
            val prevCoinId = coinId
            coinId = coin.id
            coinName = coin.name
            priceCurrency = coin.priceCurrency
            priceBtc = coin.priceBtc

            itemView.tvRank.text = coin.rank?.toString() ?: "—"
            itemView.tvName.text = coin.name
            itemView.tvSymbol.text = coin.symbol
            updatePrice(priceInBtc)
            var percentChange1h = PriceFormatUtils.formatPercentChange(coin.percentChange1hUsd)
            // A missing value, shown as a dash, is padded with trailing spaces; the count differs
            // per column: 5 for 1h, 6 for 24h, 4 for 7d.
            if (percentChange1h == "—") {
                percentChange1h += "     "
            }
            itemView.tv1hChange.text = percentChange1h
            itemView.tv1hChange.setTextColor(colorForChange(coin.percentChange1hUsd))
            var percentChange24h = PriceFormatUtils.formatSignedPercent(coin.percentChange24hUsd)
            if (percentChange24h == "—") {
                percentChange24h += "      "
            }
            itemView.tv24hChange.text = percentChange24h
            itemView.tv24hChange.setTextColor(colorForChange(coin.percentChange24hUsd))
            var percentChange7d = PriceFormatUtils.formatPercentShort(coin.percentChange7dUsd)
            if (percentChange7d == "—") {
                percentChange7d += "    "
            }
            itemView.tv7dChange.text = percentChange7d
            itemView.tv7dChange.setTextColor(colorForChange(coin.percentChange7dUsd))

            // A reused holder showing a different coin hides any leftover overlay. The pending
            // hide task is not removed here, and it still targets the original coin.
            if (prevCoinId != coinId && itemView.layoutFavorite.isVisible()) {
                itemView.layoutFavorite.visibility = View.INVISIBLE
            }
        }

        fun setShadowVisible(visible: Boolean) {
            itemView.viewShadow.visibility = if (visible) View.VISIBLE else View.INVISIBLE
        }

        fun setFavoriteIconVisible(visible: Boolean) {
            itemView.ivFavorite.setVisible(visible)
        }

        fun updatePrice(priceInBtc: Boolean) {
            if (priceInBtc) {
                // BTC prices use a smaller 12sp text size than the 14sp used for fiat.
                itemView.tvPrice.textSize = 12f
                itemView.tvPrice.text = PriceFormatUtils.formatCryptoAmount(priceBtc)
            } else {
                itemView.tvPrice.textSize = 14f
                itemView.tvPrice.text = PriceFormatUtils.formatCurrencyValue(priceCurrency, currency)
            }
            // Requests a new layout because the text size may have changed.
            itemView.tvPrice.requestLayout()
        }
    }

    /**
     * Implemented by the screen hosting the list. onEmptyStateChanged fires after every data swap
     * and every Realm change, not only when emptiness flips.
     */
    interface ICoinsListener {
        fun onCoinClick(coinId: Long, coinName: String?)
        fun onFavoriteChanged(coinId: Long, isFavorite: Boolean)
        fun onEmptyStateChanged(isEmpty: Boolean)
    }
}
