/*
 * Shows portfolio assets as list rows, each with an amount, a value, a color strip and a small
 * price chart. The owner passes assets and color resource ids through setData, and supplies charts
 * one coin at a time through putChart. Charts live in a map keyed by coin id, so they survive
 * setData and reach every row that holds that coin. onBindViewHolder resolves the row's color and
 * cached chart, and the holder's bind fills the views and redraws the chart. Clicks and long
 * clicks go back to the owner through IAssetListener.
 */
package io.fendarex.hodler.view.market.portfolio

import android.content.Context
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.github.mikephil.charting.animation.Easing
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet

import io.fendarex.hodler.R
import io.fendarex.hodler.data.CoinPriceValidator
import io.fendarex.hodler.data.models.chart.Chart
import io.fendarex.hodler.data.models.portfolio.AssetWithPrice
import io.fendarex.hodler.extensions.setDrawableColor
import io.fendarex.hodler.extensions.setVisible
import io.fendarex.hodler.utils.ColorUtils
import io.fendarex.hodler.utils.format.PriceFormatUtils
import kotlinx.android.synthetic.main.asset_item.view.*

class AssetAdapter(private val context: Context, val listener: IAssetListener) : RecyclerView.Adapter<AssetAdapter.AssetViewHolder>() {
    private val upColor = ColorUtils.getThemeColor(context, R.attr.colorUp)
    private val downColor = ColorUtils.getThemeColor(context, R.attr.colorDown)
    // Keyed by cmcCoinId. A key may map to null, which bind treats like a missing chart and hides
    // the chart view.
    private val charts = HashMap<Long, Chart?>()
    private var assets: List<AssetWithPrice>? = null
    // Values are color resource ids, not color ints; onBindViewHolder turns them into colors with
    // ContextCompat.getColor.
    private var assetColors: Map<Long, Int>? = null

    override fun getItemCount(): Int = assets?.size ?: 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AssetViewHolder {
        return AssetViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.asset_item, parent, false))
    }

    override fun onBindViewHolder(holder: AssetViewHolder, position: Int) {
        assets?.get(position)?.let { assetWithPrice ->
            val assetColor = if (assetColors?.containsKey(assetWithPrice.asset.cmcCoinId) == true) {
                ContextCompat.getColor(context, assetColors?.get(assetWithPrice.asset.cmcCoinId)!!)
            } else {
                null
            }
            holder.bind(assetWithPrice, charts[assetWithPrice.asset.cmcCoinId], assetColor)
        }
    }

    private fun setAssets(assets: List<AssetWithPrice>?) {
        this.assets = assets
        notifyDataSetChanged()
    }

    private fun setAssetColors(assetColors: Map<Long, Int>?) {
        this.assetColors = assetColors
        notifyDataSetChanged()
    }

    // The charts map is left untouched, so rows of coins still present keep their chart after new
    // data arrives.
    fun setData(assets: List<AssetWithPrice>?, assetColors: Map<Long, Int>?) {
        setAssetColors(assetColors)
        setAssets(assets)
        notifyDataSetChanged()
    }

    // Derived from the hash of the asset id string, so ids with equal hashes give equal item ids;
    // -1 when the asset list is null.
    override fun getItemId(position: Int): Long {
        return assets?.get(position)?.asset?.id?.hashCode()?.toLong() ?: -1
    }

    // Notifies every row whose asset has this coin id, so several assets of one coin all redraw.
    // With no assets, nothing is notified.
    fun putChart(cmcCoinId: Long, chart: Chart?) {
        charts[cmcCoinId] = chart
        assets?.withIndex()?.filter { it.value.asset.cmcCoinId == cmcCoinId }?.forEach { notifyItemChanged(it.index) }
    }

    // Rebinds all rows, which then hide their charts because every lookup now gives null.
    fun clearCharts() {
        charts.clear()
        notifyItemRangeChanged(0, itemCount)
    }

    inner class AssetViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Set only in bind. Until the first bind, the click listeners do nothing because assetId
         * is null.
         */
        var assetId: String? = null
            private set
        var assetName: String? = null
            private set
        var cmcCoinId: Long? = null
            private set
        var coinSymbol: String? = null
            private set
        private var amount: Double? = null
        /**
         * Created once by initChart during construction and reused on every bind, so each holder
         * keeps one data set whose values are replaced.
         */
        private lateinit var lineDataSet: LineDataSet
        /**
         * Range of the chart last shown; updateChart compares against it to decide whether to
         * animate.
         */
        private var chartRange: String? = null

        init {
            // Calls onAssetClick only when both assetId and cmcCoinId are set.
            itemView.layoutAssetContent.setOnClickListener {
                assetId?.let { assetId ->
                    cmcCoinId?.let { cmcCoinId ->
                        listener.onAssetClick(assetId, cmcCoinId)
                    }
                }
            }
            itemView.layoutAssetContent.setOnLongClickListener {
                // Falls back to the coin symbol when the asset has no name. Returning true
                // consumes the long press even when assetId is null.
                assetId?.let { listener.onAssetLongClick(it, assetName ?: coinSymbol!!) }
                true
            }
            initChart()
        }

        fun bind(assetWithPrice: AssetWithPrice, chart: Chart?, assetColor: Int?) {
            assetWithPrice.asset.apply {
                // Inside apply, cmcCoinId is the asset's. When the holder is reused for another
                // coin, the old chart is hidden and chartRange is reset to null first, so the new
                // chart animates.
                if (cmcCoinId != this@AssetViewHolder.cmcCoinId) updateChart(null)
                assetId = id
                this@AssetViewHolder.cmcCoinId = cmcCoinId
                this@AssetViewHolder.amount = amount
                this@AssetViewHolder.assetName = assetName
                this@AssetViewHolder.coinSymbol = coinSymbol
                // A null color gives 0 to the strip drawable.
                itemView.viewColorStrip.background.setDrawableColor(assetColor ?: 0)
                itemView.tvCoinName.text = coinName
                itemView.tvAssetName.apply {
                    setVisible(!assetWithPrice.asset.assetName.isNullOrBlank())
                    text = assetWithPrice.asset.assetName
                }
                itemView.tvAssetAmount.text = PriceFormatUtils.formatBoldPrice(this.amount, coinSymbol)

                // coinPrice is read only when assetValue is present. A stale price leaves the
                // value text empty.
                val hasValue = assetWithPrice.assetValue != null && !CoinPriceValidator.isStale(assetWithPrice.coinPrice!!)
                itemView.tvAssetValue.text = if (hasValue) {
                    PriceFormatUtils.formatCurrencyValue(assetWithPrice.assetValue, assetWithPrice.coinPrice!!.toSymbol, true, true, false)
                } else {
                    ""
                }
                updateChart(chart)
            }
        }

        private fun initChart() {
            itemView.chartAssetCoin.apply {
                description.isEnabled = false
                legend.isEnabled = false
                isDragEnabled = false
                setTouchEnabled(false)
                setScaleEnabled(false)
                // Zero offsets let the line fill the whole view, with no room kept for the
                // disabled axes and legend.
                setViewPortOffsets(0f, 0f, 0f, 0f)
                setMinOffset(0f)
                axisLeft.apply {
                    isEnabled = false
                }
                xAxis.apply {
                    position = XAxis.XAxisPosition.BOTTOM
                    setDrawGridLines(false)
                    setDrawAxisLine(false)
                    isEnabled = false
                }
                axisRight.apply {
                    setPosition(YAxis.YAxisLabelPosition.INSIDE_CHART)
                    setDrawGridLines(false)
                    setDrawAxisLine(false)
                    isEnabled = false
                }
            }

            lineDataSet = LineDataSet(ArrayList(), null).apply {
                color = upColor
                lineWidth = 1f
                setDrawCircles(false)
                setDrawValues(false)
                axisDependency = YAxis.AxisDependency.RIGHT
                mode = LineDataSet.Mode.CUBIC_BEZIER
                cubicIntensity = 0.05f
                isHighlightEnabled = false
            }
        }

        /**
         * contentChanged is computed before chartRange is overwritten. A null chart sets
         * chartRange to null.
         */
        private fun updateChart(chart: Chart?) {
            val contentChanged = chartRange != chart?.range
            chartRange = chart?.range

            if (chart == null || chart.entries.isEmpty()) {
                itemView.chartAssetCoin.visibility = View.INVISIBLE
            } else {
                val entries = chart.entries
                // Example: times from 100 to 400 give a timeDiff of -300, so x runs from 400 to
                // 700 and the spacing between points is kept.
                val timeDiff = entries.first()!!.time!! - entries.last()!!.time!!

                val entryList = ArrayList<Entry>()
                for (entry in entries) {
                    val x = entry.time!! - timeDiff
                    // A missing close is drawn at 0.
                    entryList.add(Entry(x.toFloat(), entry.close?.toFloat() ?: 0f))
                }

                lineDataSet.values = entryList

                val first = entries.first()!!.close ?: 0.0
                val last = entries.last()!!.close ?: 0.0
                // Example: closes 10 then 12 count as up and use upColor, while 12 then 10 use
                // downColor. Equal closes count as up.
                val up = last >= first

                lineDataSet.color = if (up) upColor else downColor

                itemView.chartAssetCoin.apply {
                    visibility = View.VISIBLE

                    // The LineData wrapping this holder's lineDataSet is built once. Later binds
                    // only replace the set's values and notify the chart.
                    if (data == null) {
                        data = LineData().apply {
                            addDataSet(lineDataSet)
                        }
                    }

                    lineData.notifyDataChanged()
                    notifyDataSetChanged()
                    invalidate()

                    // Animates only when the range differs from the one last shown, so rebinding
                    // the same range redraws without animation.
                    if (contentChanged) animateX(600, Easing.EasingOption.EaseOutQuad)
                }
            }
        }
    }

    // Receives the ids of the holder that was clicked, as set by its last bind.
    interface IAssetListener {
        fun onAssetClick(assetId: String, cmcCoinId: Long)
        fun onAssetLongClick(assetId: String, name: String)
    }
}
