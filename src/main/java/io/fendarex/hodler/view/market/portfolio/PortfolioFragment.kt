/*
 * Shows one portfolio: a title that doubles as a portfolio picker, the total value, either a line
 * chart of value over a chosen range or a pie chart of holdings, and the list of assets. It is the
 * view half of an MVP pair: clicks are pushed into PortfolioPresenter relays and actions, and the
 * presenter calls back the IPortfolioView methods to fill the screen. Those callbacks use lateinit
 * fields (chart data sets, axis formatters, adapter, selectedChartType) that initViews creates, so
 * initViews has to have run first. Skeleton placeholders are shown at start and each is removed
 * when its data arrives. presenter.started() is requested at most once per resume, and only once
 * the fragment is both resumed and visible to the user.
 */
package io.fendarex.hodler.view.market.portfolio

import android.content.Intent
import android.graphics.Typeface
import android.graphics.drawable.LayerDrawable
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.PopupMenu
import android.support.v7.widget.RecyclerView
import android.view.ContextThemeWrapper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.github.mikephil.charting.animation.Easing
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.data.PieData
import com.github.mikephil.charting.data.PieDataSet
import com.github.mikephil.charting.data.PieEntry
import com.github.mikephil.charting.formatter.IValueFormatter
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import io.fendarex.hodler.R
import io.fendarex.hodler.data.MyPreferences
import io.fendarex.hodler.data.models.chart.Chart
import io.fendarex.hodler.data.models.portfolio.AssetWithPrice
import io.fendarex.hodler.data.models.portfolio.Portfolio
import io.fendarex.hodler.enums.ChartRange
import io.fendarex.hodler.enums.Currency
import io.fendarex.hodler.extensions.dp
import io.fendarex.hodler.extensions.emit
import io.fendarex.hodler.extensions.isVisible
import io.fendarex.hodler.extensions.setDrawableColor
import io.fendarex.hodler.utils.ColorUtils
import io.fendarex.hodler.utils.DialogManager
import io.fendarex.hodler.utils.ScreenUtils
import io.fendarex.hodler.utils.Vibrator
import io.fendarex.hodler.utils.analytics.Analytics
import io.fendarex.hodler.utils.format.PriceFormatUtils
import io.fendarex.hodler.view.base.mvp.MvpFragment
import io.fendarex.hodler.view.coin.CoinActivity
import io.fendarex.hodler.view.coin.PriceAxisValueFormatter
import io.fendarex.hodler.view.coin.TimeAxisValueFormatter
import io.fendarex.hodler.view.market.IMarketFragmentListener
import io.fendarex.hodler.view.market.IMarketInterface
import io.fendarex.hodler.view.market.portfolio.asset.NewAssetActivity
import kotlinx.android.synthetic.main.fragment_portfolio.*
import java.util.ArrayList
import javax.inject.Inject
import kotlin.math.abs
import kotlin.math.max

/**
 * Besides being the presenter's view, it handles popup menu clicks, chart point selection, pager
 * scroll offsets from the market screen and clicks in the asset list.
 */
class PortfolioFragment : MvpFragment<IPortfolioView, PortfolioPresenter>(),
    PopupMenu.OnMenuItemClickListener,
    OnChartValueSelectedListener,
    IMarketInterface,
    AssetAdapter.IAssetListener,
    IPortfolioView {

    /**
     * Set in setupChartRangeButtons from the saved range and compared with the button tags by
     * equality, so a new ChartType.Line with the same range string counts as the same selection.
     */
    private lateinit var selectedChartType: ChartType

    /**
     * Latest list from showPortfolios. Popup menu item ids are indices into it. While it is null
     * the menu holds only the create item.
     */
    private var portfolios: List<Portfolio>? = null
    /**
     * Built lazily on the first title click and dropped in showPortfolios, so the next click
     * rebuilds it from the current list.
     */
    private var popupMenu: PopupMenu? = null

    @Inject
    lateinit var myPreferences: MyPreferences

    private lateinit var typeRangeButtons: Array<TextView>

    private lateinit var assetAdapter: AssetAdapter

    private lateinit var pieDataSet: PieDataSet

    /**
     * Theme colours are resolved in initViews and stay 0 until then. upColor is used for a
     * positive change, downColor for zero or a negative one.
     */
    private var upColor: Int = 0
    private var downColor: Int = 0

    private var lineColor: Int = 0
    private var axisTextColor: Int = 0
    private var gridLineColor: Int = 0
    private var fillColor: Int = 0
    /**
     * Half of a dimension resource, subtracted from the highlight pixel so the marker view is
     * centred on the selected point.
     */
    private var markerOffset = 0f
    private var shadowHeight = 0f

    /**
     * Read from the arguments in handleArguments. It decides which menu icons initViews shows and
     * how onScroll moves the toolbar.
     */
    private var inCenter: Boolean = false

    private lateinit var timeAxisValueFormatter: TimeAxisValueFormatter
    private lateinit var priceAxisValueFormatter: PriceAxisValueFormatter

    /**
     * The x-axis animation plays only while this is true. It is cleared on the first chart and set
     * again when a new line range is picked.
     */
    private var firstChartLoad = true

    private lateinit var marketFragmentListener: IMarketFragmentListener

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The cast throws if the parent fragment is missing or does not implement
        // IMarketFragmentListener, so this fragment must be hosted inside such a parent.
        marketFragmentListener = parentFragment as IMarketFragmentListener
        return super.onCreateView(inflater, container, savedInstanceState)
    }


    /**
     * Moves the toolbar by a fifth of the page offset for positions within [-1, 1]; larger offsets
     * are ignored. For example, with width 1000 and position 0.5, translationX becomes 100. When
     * not in the centre, zero or negative positions pin the toolbar at 0 and only positive ones
     * move it.
     */
    override fun onScroll(position: Float) {
        if (inCenter) {
            if (abs(position) > 1) return
            val width = layoutPortfolio.width
            layoutToolbarPortfolio.translationX =
                position * width / 5
        } else {
            val isRight = position <= 0
            if (abs(position) > 1) return
            val width = layoutPortfolio.width
            if (isRight) {
                layoutToolbarPortfolio.translationX = 0f
            } else {
                layoutToolbarPortfolio.translationX =
                    position * width / 5
            }
        }
    }

    /**
     * The asset id is not used here. Only the identifier is passed to the presenter's
     * openCoinAction.
     */
    override fun onAssetClick(assetId: String, identifier: Long) {
        presenter.openCoinAction.accept(identifier)
    }

    /**
     * Opens the coin screen for the given identifier with the BTC chart flag off.
     */
    override fun onAssetClick(identifier: Long) {
        val intent = Intent(context, CoinActivity::class.java)
        intent.putExtra("arg::cmc_coin_id", identifier)
        intent.putExtra("arg::chart_btc", false)
        startActivityWithAnimation(intent)
    }

    /**
     * Per-asset mini chart is handed to the adapter keyed by identifier. It may be null.
     */
    override fun showChart(identifier: Long, chart: Chart?) {
        assetAdapter.putChart(identifier, chart)
    }

    /**
     * The marker dot is placed at the highlighted pixel right away. The date and price labels are
     * placed in post() because their width is known only after the new text is laid out. The max
     * with 0 keeps the left edge on screen: at xPx 30 with a 100px label, 30 - 50 = -20 is clamped
     * to 0.
     */
    override fun onValueSelected(entry: Entry, highlight: Highlight) {
        val price = entry.y
        viewMarkerChart.isVisible = true
        viewMarkerChart.x = highlight.xPx - markerOffset
        viewMarkerChart.y = highlight.yPx - markerOffset
        tvMarkerDate.text = timeAxisValueFormatter.getFormattedValue(entry.x, chartViewPortfolio.xAxis)
        tvMarkerDate.post {
            tvMarkerDate.x = max(highlight.xPx - tvMarkerDate.width / 2, 0f)
            tvMarkerDate.isVisible = true
        }
        tvMarkerPrice.text = priceAxisValueFormatter.formatPrice(price)
        tvMarkerPrice.post {
            tvMarkerPrice.x = max(highlight.xPx - tvMarkerPrice.width / 2, 0f)
            tvMarkerPrice.isVisible = true
        }
    }

    /**
     * Also reached when showPortfolioChart clears the highlight, so the marker is hidden on every
     * chart reload.
     */
    override fun onNothingSelected() {
        viewMarkerChart.visibility = View.INVISIBLE
        tvMarkerDate.visibility = View.INVISIBLE
        tvMarkerPrice.visibility = View.INVISIBLE
    }

    /**
     * An empty portfolio name falls back to a default string resource. The ▾ suffix is added in
     * both cases, and the title is also the popup anchor.
     */
    override fun showPortfolio(portfolio: Portfolio) {
        showTitleLoaded()
        layoutNoPortfolios.isVisible = false
        scrollViewPortfolio.isVisible = true
        tvAddAsset.isVisible = true
        tvTitle.text = if (portfolio.name.isEmpty()) "${getString(2131755260)} ▾"
        else "${portfolio.name} ▾"
    }

    /**
     * Colours follow the sign of endValue - startValue. For example, start 100 and end 120 gives
     * +20 and upColor, while a change of 0 or less gives downColor. The change and high/low rows
     * are made visible only in line mode, so a pie selection keeps them hidden.
     */
    override fun showPortfolioChart(chart: PortfolioChart) {
        hideChartSkeleton()

        val priceChange = chart.endValue - chart.startValue
        val changeCurrency = PriceFormatUtils.formatSignedPrice(priceChange, chart.currency)
        val changePercent = PriceFormatUtils.formatChangePercent(priceChange, chart.startValue)
        tvPriceChange.text = "$changeCurrency ($changePercent)"
        tvPriceChange.setTextColor(if (priceChange > 0) upColor else downColor)
        tvPriceChangeRange.text = getString(2131755040, getString(ChartRange.getTitleRes(chart.range)))
        if (selectedChartType is ChartType.Line) {
            layoutPriceChange.isVisible = true
        }
        setLineColor(if (priceChange > 0) upColor else downColor)

        tvPriceLow.text = PriceFormatUtils.formatCurrencyValue(chart.minValue, chart.currency)
        tvPriceHigh.text = PriceFormatUtils.formatCurrencyValue(chart.maxValue, chart.currency)
        if (selectedChartType is ChartType.Line) {
            layoutHighLow.isVisible = true
        }

        chartViewPortfolio.visibility = View.VISIBLE

        val lineEntries = ArrayList<Entry>()
        val timestamps = ArrayList<Long>()

        // X values are sequential indices, not times. The matching timestamps list lets the time
        // formatter map index n back to entries[n].time.
        var chartIndex = 0f
        for (pricePoint in chart.entries) {
            lineEntries.add(Entry(chartIndex, pricePoint.close.toFloat()))
            timestamps.add(pricePoint.time)
            chartIndex++
        }
        lineDataSet.values = lineEntries
        timeAxisValueFormatter.setTimestamps(timestamps)
        priceAxisValueFormatter.setCurrency(chart.currency)

        // Leaves a fifth of the range blank after the last point. With 101 entries the last index
        // is 100, so the axis maximum is 120.
        val max = chart.entries.size - 1
        chartViewPortfolio.xAxis.setAxisMaximum(max + max / 5f)

        // The chart holds only one data set. On the first load LineData is created; later the old
        // set at index 0 is removed before the same reused lineDataSet is added again.
        if (chartViewPortfolio.data == null) {
            chartViewPortfolio.data = LineData()
        } else {
            chartViewPortfolio.lineData.removeDataSet(0)
        }

        chartViewPortfolio.lineData.addDataSet(lineDataSet)

        // Clears the current highlight and notifies the listener so the marker is hidden
        chartViewPortfolio.highlightValue(null, true)
        // The first call recomputes the data's min and max after the values were replaced. The
        // second makes the chart recompute its axes from them. Both run before invalidate redraws.
        chartViewPortfolio.lineData.notifyDataChanged()
        chartViewPortfolio.notifyDataSetChanged()

        chartViewPortfolio.invalidate()

        // animateX runs for 600 ms.
        if (firstChartLoad) {
            firstChartLoad = false
            chartViewPortfolio.animateX(600, Easing.EasingOption.EaseOutQuad)
        }
    }

    /**
     * The line, the price label background and the marker border layer share one colour. If the
     * marker background is not a LayerDrawable, only the line and the label are tinted.
     */
    private fun setLineColor(color: Int) {
        lineDataSet.setColor(color)
        tvMarkerPrice.background.setDrawableColor(color)
        val markerBackground = viewMarkerChart.background as? LayerDrawable
        markerBackground?.findDrawableByLayerId(R.id.layerMarkerBorder)?.setDrawableColor(color)
    }

    /**
     * Returns early once the skeleton is gone, so repeated data updates do not touch the title
     * visibility again.
     */
    private fun showTitleLoaded() {
        if (!viewTitleSkeleton.isVisible) return
        tvTitle.visibility = View.VISIBLE
        viewTitleSkeleton.isVisible = false
    }

    /**
     * showChartContent(false) must run before the skeleton becomes visible, because
     * showChartContent does nothing while the skeleton is shown.
     */
    private fun showChartSkeleton() {
        if (viewChartSkeleton.isVisible) return
        showChartContent(false)
        viewChartSkeleton.isVisible = true
    }

    /**
     * The skeleton must be hidden before showChartContent(true), for the same reason in reverse.
     */
    private fun hideChartSkeleton() {
        if (!viewChartSkeleton.isVisible) return
        viewChartSkeleton.isVisible = false
        showChartContent(true)
    }

    /**
     * A null chart clears the colours and values and hides the pie. coinColors are colour resource
     * ids resolved with ContextCompat, and context!! throws if the fragment is detached.
     */
    override fun showPieChart(chart: PortfolioPieChart?) {
        pieDataSet.colors = chart?.coinColors?.map { ContextCompat.getColor(context!!, it) } ?: ArrayList()
        pieDataSet.values = chart?.pieEntries ?: ArrayList<PieEntry>()
        portfolioPieChart.data = PieData(pieDataSet)
        portfolioPieChart.invalidate()
        portfolioPieChart.isVisible = chart != null
    }

    /**
     * INVISIBLE rather than GONE keeps the price row's space while no total is known. The symbol
     * comes from the presenter's currency, not from the chart.
     */
    override fun showTotalValue(price: Double?) {
        layoutPrice.visibility = if (price != null) View.VISIBLE else View.INVISIBLE
        if (price != null) {
            tvPriceCurrencySymbol.text = Currency.getSymbol(presenter.currency)
            tvPriceInteger.text = PriceFormatUtils.formatSpannedPrice(price)
            tvPriceFractional.text = PriceFormatUtils.formatFractionalPart(price)
        }
    }

    /**
     * Showing fades in over 200 ms after a 300 ms delay. Hiding fades out over 150 ms, then sets
     * the view invisible and restores alpha to 1. The safe calls in the end action cover the
     * synthetic view being gone by the time the animation ends.
     */
    override fun setRefreshing(show: Boolean) {
        if (layoutChartLoading.isVisible == show) return
        val animator = if (show) {
            layoutChartLoading.alpha = 0f
            layoutChartLoading.isVisible = show
            layoutChartLoading.animate().alpha(1f).setDuration(200L).setStartDelay(300L)
        } else {
            layoutChartLoading.animate().alpha(0f).setDuration(150L).withEndAction {
                layoutChartLoading?.isVisible = false
                layoutChartLoading?.alpha = 1f
            }
        }
        animator.start()
    }

    /**
     * Wires the click handlers, resolves theme colours, then builds the range buttons, line chart,
     * asset list and pie chart, and finally shows the skeletons.
     */
    override fun initViews() {
        tvTitle.setOnClickListener {
            showPopupMenu(tvTitle)
        }

        // A long press is consumed in every case but only goes on toward deletion when at least
        // one portfolio is known. showDeletePortfolioAlert then requires more than one.
        tvTitle.setOnLongClickListener {
            if ((portfolios?.size ?: 0) > 0) {
                showDeletePortfolioAlert()
            }
            true
        }

        // In the centre position the global icon shows, the left coins icon hides and the right
        // coins icon gets 40dp. Otherwise the right icon collapses to zero width.
        ivMenuGlobal.isVisible = inCenter
        ivMenuCoinsLeft.isVisible = !inCenter
        ivMenuCoinsRight.layoutParams.width = if (inCenter) 40.dp() else 0

        ivMenuGlobal.setOnClickListener { marketFragmentListener.onGlobalTabSelected() }
        ivMenuCoinsLeft.setOnClickListener { marketFragmentListener.onCoinsTabSelected() }
        ivMenuCoinsRight.setOnClickListener { marketFragmentListener.onCoinsTabSelected() }

        tvCreatePortfolio.setOnClickListener { showCreatePortfolioDialog() }
        tvAddAsset.setOnClickListener { showAddAssetScreen(null) }
        tvAddFirstAsset.setOnClickListener { showAddAssetScreen(null) }

        // The colours must be resolved here, before setupLineChart, because it reads lineColor,
        // gridLineColor, axisTextColor and fillColor while configuring the chart.
        context!!.apply {
            upColor = ColorUtils.getThemeColor(this, 2130968774)
            downColor = ColorUtils.getThemeColor(this, 2130968911)
            lineColor = ColorUtils.getThemeColor(this, 2130968673)
            axisTextColor = ColorUtils.getThemeColor(this, 2130968671)
            gridLineColor = ColorUtils.getThemeColor(this, 2130968674)
            fillColor = ColorUtils.getThemeColor(this, 2130968675)
            markerOffset = resources.getDimension(2131165265) / 2
            shadowHeight = ScreenUtils.dpToPx(this, 1).toFloat()
        }

        // The toolbar shadow appears as soon as the content is scrolled down by any amount and
        // hides again at the top.
        scrollViewPortfolio.setOnScrollChangeListener { _, _, scrollY, _, _ ->
            viewToolbarShadow.visibility =
                if (scrollY > 0) View.VISIBLE else View.INVISIBLE
        }

        setupChartRangeButtons()
        setupLineChart()
        setupAssetsRecycler()
        setupPieChart()
        showTitleSkeletonInitial()
        showChartSkeleton()
        showAssetsSkeleton()
    }

    private fun showPopupMenu(view: View) {
        if (popupMenu == null) {
            popupMenu = createPortfolioMenu(view)
        }
        popupMenu?.show()
    }

    /**
     * Group 0 holds one item per portfolio, and each itemId is its index. Group 1 holds the create
     * item, ordered after them. With 3 portfolios the ids and orders are 0..2, and the create item
     * gets order 3. onMenuItemClick dispatches on these groups.
     */
    private fun createPortfolioMenu(view: View): PopupMenu {
        val contextWrapper = ContextThemeWrapper(context, 2131820726)
        val menu = PopupMenu(contextWrapper, view)
        menu.gravity = Gravity.BOTTOM
        menu.setOnMenuItemClickListener(this)
        portfolios?.forEachIndexed { index, portfolio ->
            menu.menu.add(0, index, index, portfolio.name)
        }
        menu.menu.add(1, 0, portfolios?.size ?: 0, getString(2131755188))
        return menu
    }

    /**
     * Each button's tag holds its ChartType, and the saved range selects the button whose tag
     * equals it. If the saved string matches none of the six ranges, no button starts selected. A
     * click does not change the selection here; it only passes the tag to the presenter's relay.
     */
    private fun setupChartRangeButtons() {
        val range = myPreferences.getSelectedPortfolioChartRange()
        selectedChartType = ChartType.Line(range)
        tvRange1h.tag = ChartType.Line("1h")
        tvRange1d.tag = ChartType.Line("1d")
        tvRange7d.tag = ChartType.Line("7d")
        tvRange1m.tag = ChartType.Line("1m")
        tvRange3m.tag = ChartType.Line("3m")
        tvRange1y.tag = ChartType.Line("1y")
        tvTypePie.tag = ChartType.Pie

        typeRangeButtons = arrayOf(
            tvRange1h,
            tvRange1d,
            tvRange7d,
            tvRange1m,
            tvRange3m,
            tvRange1y,
            tvTypePie
        )
        for (button in typeRangeButtons) {
            button.isSelected = button.tag == selectedChartType
            button.setOnClickListener { presenter.typeRangeClicksRelay.accept(it.tag) }
        }
    }

    /**
     * One data set is reused across every load. It is created in setupLineChart and refilled in
     * showPortfolioChart.
     */
    private lateinit var lineDataSet: LineDataSet

    private fun setupLineChart() {
        // Posted so that the width is known after layout. The height is set to 60% of the width,
        // so 1080px wide gives 648px. The null check skips the work if the view is gone before the
        // runnable runs.
        layoutChart.post {
            layoutChart ?: return@post
            val layoutParams = layoutChart.layoutParams
            layoutParams.height = layoutChart.width * 6 / 10
            layoutChart.layoutParams = layoutParams
            chartViewPortfolio.invalidate()
        }

        chartViewPortfolio.apply {
            description.isEnabled = false
            legend.isEnabled = false
            isDragEnabled = true
            setScaleEnabled(false)
            setMinOffset(0f)
            extraTopOffset = 20f
            extraBottomOffset = 11f
            // Asks the parents not to intercept, so a horizontal drag moves the highlight instead
            // of scrolling the page. Returning false still lets the chart handle the touch.
            setOnTouchListener { v, _ ->
                v.parent.requestDisallowInterceptTouchEvent(true);
                false
            }

            axisLeft.apply {
                isEnabled = false
            }

            xAxis.apply {
                isEnabled = true
                position = XAxis.XAxisPosition.BOTTOM
                setDrawAxisLine(true)
                setAvoidFirstLastClipping(true)
                // The formatter starts with the saved range. Later range changes update its
                // selectedRange in onTypeSelected.
                val range = myPreferences.getSelectedPortfolioChartRange()
                timeAxisValueFormatter = TimeAxisValueFormatter(this@PortfolioFragment.context!!, range, true)
                valueFormatter = timeAxisValueFormatter
                setDrawGridLines(true)
                // When the preference is on, the grid lines are solid. When it is off, they use
                // the axis text colour and a dash of 8dp with a 100000px gap, so each grid line
                // draws just one short dash.
                if (myPreferences.isShowXAxisGrid()) {
                    setGridColor(gridLineColor)
                    disableGridDashedLine()
                } else {
                    setGridColor(this@PortfolioFragment.axisTextColor)
                    enableGridDashedLine(ScreenUtils.dpToPx(this@PortfolioFragment.context!!, 8).toFloat(), 100000f, 0f)
                }
                setGridLineWidth(0.75f)
                setAxisLineWidth(0.75f)
                setTextSize(12f)
                typeface = Typeface.createFromAsset(this@PortfolioFragment.resources.assets, getString(2131755142))
                setTextColor(this@PortfolioFragment.axisTextColor)
                setAxisLineColor(gridLineColor)
                setLabelCount(5, false)
            }

            // Price labels are drawn inside the chart on the right, with 20% empty space kept
            // below the lowest value.
            axisRight.apply {
                isEnabled = true
                setPosition(YAxis.YAxisLabelPosition.INSIDE_CHART)
                setDrawAxisLine(false)
                setXOffset(5f)
                setYOffset(-10f)
                setSpaceBottom(20f)
                setLabelCount(4, false)
                priceAxisValueFormatter =
                        PriceAxisValueFormatter(myPreferences.getCurrency())
                valueFormatter = priceAxisValueFormatter
                setGridColor(gridLineColor)
                setGridLineWidth(0.75f)
                setDrawGridLines(myPreferences.isShowYAxisGrid())
                setTextSize(12f)
                setTypeface(xAxis.typeface)
                setLabelCount(4, false)
                setTextColor(this@PortfolioFragment.axisTextColor)
            }

            // The line is a smooth cubic curve with no circles or values. Its highlight is a
            // dashed vertical line only, since the horizontal indicator is off.
            lineDataSet = LineDataSet(ArrayList<Entry>(), null).apply {
                setColor(lineColor)
                setLineWidth(2f)
                setDrawCircles(false)
                setDrawValues(false)
                axisDependency = YAxis.AxisDependency.RIGHT
                mode = LineDataSet.Mode.CUBIC_BEZIER
                setCubicIntensity(0.05f)
                setHighlightEnabled(true)
                setDrawHorizontalHighlightIndicator(false)
                setHighLightColor(this@PortfolioFragment.fillColor)
                setHighlightLineWidth(1.25f)
                enableDashedHighlightLine(20f, 5f, 0f)
            }

            setOnChartValueSelectedListener(this@PortfolioFragment)
        }
    }

    /**
     * Nested scrolling is off because the list sits inside the scroll view. Returning true from
     * canReuseUpdatedViewHolder lets change animations rebind the same holder instead of
     * cross-fading two. Stable ids require the adapter to supply unique item ids.
     */
    private fun setupAssetsRecycler() {
        val manager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        manager.setSmoothScrollbarEnabled(true)
        recyclerViewAssets.layoutManager = manager
        recyclerViewAssets.isNestedScrollingEnabled = false
        val defaultItemAnimator = object : DefaultItemAnimator() {
            override fun canReuseUpdatedViewHolder(viewHolder: RecyclerView.ViewHolder): Boolean {
                return true
            }
        }
        recyclerViewAssets.itemAnimator = defaultItemAnimator
        assetAdapter = AssetAdapter(context!!, this)
        assetAdapter.setHasStableIds(true)
        recyclerViewAssets.adapter = assetAdapter
    }

    /**
     * A tag that is not a ChartType, or equals the current selection, is ignored. For a line
     * range, the range is saved, the formatter is updated, the load animation is re-armed and the
     * presenter is asked for the new range. For the pie, only the view is tracked and the data
     * from the last showPieChart is reused.
     */
    override fun onTypeSelected(viewTag: Any) {
        val type = viewTag as? ChartType ?: return
        if (type == selectedChartType) return

        when(type) {
            is ChartType.Line -> {
                Analytics.Portfolio.trackSelectPortfolioChartRange(type.chartRange)
                myPreferences.setSelectedPortfolioChartRange(type.chartRange)
                timeAxisValueFormatter.selectedRange = type.chartRange
                firstChartLoad = true
                presenter.chartRangeRelay.emit(type.chartRange)
            }
            ChartType.Pie -> {
                Analytics.Portfolio.trackViewPortfolioPieChart()
            }
        }

        for (button in typeRangeButtons) {
            button.isSelected = button.tag == type
        }

        selectedChartType = type

        // This does nothing while the chart skeleton is still visible.
        showChartContent(true)
    }

    /**
     * The menu dialog's first callback opens the asset editor for that id. The second asks for
     * confirmation and only then sends the id to the presenter's deleteAssetAction.
     */
    override fun onAssetLongClick(assetId: String, title: String) {
        Vibrator.vibrate(context!!)
        DialogManager.buildAssetMenuDialog(context!!, assetId, title, { id ->
            showAddAssetScreen(id)
        }, { idToDelete ->
            DialogManager.buildDeleteAssetDialog(context!!, title, idToDelete) { id ->
                Analytics.Alerts.trackDeleteAlert(PortfolioFragment::class.java.simpleName)
                presenter.deleteAssetAction.accept(id)
            }.show()
        }).show()
    }

    /**
     * Requires more than one known portfolio, so the last remaining portfolio cannot be deleted
     * from here.
     */
    private fun showDeletePortfolioAlert() {
        if ((portfolios?.size ?: 0) > 1) {
            DialogManager.buildDeletePortfolioDialog(context!!) { deleteSelectedPortfolio() }.show()
        }
    }

    /**
     * Deletes the portfolio whose id is stored as selected in preferences, not one picked from the
     * menu. A null id does nothing.
     */
    private fun deleteSelectedPortfolio() {
        val selectedId = myPreferences.getSelectedPortfolioId()
        if (selectedId != null) {
            presenter.deletePortfolio(selectedId)
        }
    }

    /**
     * A blank name is replaced by a default string resource; any other name is trimmed, so "  Main
     * " becomes "Main".
     */
    private fun showCreatePortfolioDialog() {
        DialogManager.buildCreatePortfolioDialog(context!!) { name ->
            val filledName = if (name.isBlank()) getString(2131755260) else name.trim()
            presenter.createPortfolioAction.accept(filledName)
        }.show()
    }

    /**
     * A null assetId opens the screen to add a new asset. A non-null id is passed so the screen
     * opens that asset for editing.
     */
    private fun showAddAssetScreen(assetId: String?) {
        val intent = Intent(context, NewAssetActivity::class.java)
        intent.putExtra("arg::portfolio_id", myPreferences.getSelectedPortfolioId())
        assetId?.let {
            intent.putExtra("arg::asset_id", it)
        }
        startActivityWithAnimation(intent)
    }

    /**
     * Values are shown as percentages, starting at 270 degrees, in a thin ring with a 95% hole.
     * Labels sit outside the slices on short leader lines, and taps and rotation are disabled.
     */
    private fun setupPieChart() {
        portfolioPieChart.setUsePercentValues(true)
        portfolioPieChart.apply {
            description.isEnabled = false
            rotationAngle = 270f
            isRotationEnabled = false
            isHighlightPerTapEnabled = false
            legend.isEnabled = false
            isDrawHoleEnabled = true
            holeRadius = 95f
            setDrawEntryLabels(false)
            setHoleColor(ColorUtils.getThemeColor(this@PortfolioFragment.context!!, 2130968629))

            pieDataSet = PieDataSet(ArrayList<PieEntry>(), null).apply {
                setDrawIcons(false)
                setSliceSpace(2f)
                setSelectionShift(5f)
                valueFormatter = IValueFormatter { value, _, _, _ -> PriceFormatUtils.formatPercent(value, true) }
                setValueTextSize(13f)
                valueTypeface = Typeface.createFromAsset(this@PortfolioFragment.resources.assets, "fonts/DINNextCYR-Bold.otf")
                setValueTextColor(ColorUtils.getThemeColor(this@PortfolioFragment.context!!, 2130968988))
                setXValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE)
                setYValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE)
                setValueLinePart1OffsetPercentage(100f)
                setValueLinePart1Length(0.15f)
                setValueLinePart2Length(0f)
                setValueLineColor(ColorUtils.getThemeColor(this@PortfolioFragment.context!!, 2130968629))
            }
        }
        portfolioPieChart.setExtraOffsets(0f, 10f, 0f, 10f)
    }

    /**
     * The index for group 0 is checked against the current list before it is used, because the
     * menu may have been built from an older list. Every path returns true.
     */
    override fun onMenuItemClick(item: MenuItem?): Boolean {
        if (item == null) return true
        when (item.groupId) {
            0 -> {
                val itemId = item.itemId
                val portfolios = portfolios
                if (portfolios != null && itemId < portfolios.size) {
                    val id = portfolios[itemId].id
                    presenter.setSelectedPortfolio(id)
                }
                return true
            }
            1 -> {
                showCreatePortfolioDialog()
            }
        }
        return true
    }

    /**
     * The open menu is dismissed and discarded so that it cannot offer stale portfolio indices.
     */
    override fun showPortfolios(portfolios: List<Portfolio>) {
        this.portfolios = portfolios
        popupMenu?.dismiss()
        popupMenu = null
    }

    /**
     * The skeleton is swapped for the list before the adapter receives the data. Null lists are
     * passed through to the adapter.
     */
    override fun showAssets(assets: List<AssetWithPrice>?, changes: Map<Long, Int>?) {
        showAssetsLoaded()
        assetAdapter.setData(assets, changes)
    }

    /**
     * Cached mini charts are dropped and every row is rebound.
     */
    override fun refreshAssets() {
        assetAdapter.clearCharts()
        assetAdapter.notifyDataSetChanged()
    }

    private fun showAssetsLoaded() {
        if (!layoutAssetsSkeleton.isVisible) return
        layoutAssetsSkeleton.isVisible = false
        recyclerViewAssets.isVisible = true
        tvAddAsset.isVisible = true
    }

    override fun setEmptyVisible(visible: Boolean) {
        layoutPortfolioEmpty.isVisible = visible
    }

    /**
     * presenter.started() needs both resumed and visibleToUser to be true. dataRequested blocks a
     * second call until onPause clears it. In a pager the visibility hint may come before or after
     * onResume, and whichever arrives second triggers the request.
     */
    private var visibleToUser = false
    private var resumed = false

    private var dataRequested = false

    override fun onResume() {
        super.onResume()
        resumed = true
        if (visibleToUser && !dataRequested) {
            dataRequested = true
            presenter.started()
        }
    }

    override fun onPause() {
        resumed = false
        dataRequested = false
        super.onPause()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // A repeated identical hint is ignored, so it cannot trigger a second request.
        if (visibleToUser == isVisibleToUser) return
        visibleToUser = isVisibleToUser
        if (resumed && visibleToUser && !dataRequested) {
            dataRequested = true
            presenter.started()
        }
    }

    /**
     * Without arguments, inCenter keeps its default of false.
     */
    override fun handleArguments(args: Bundle?) {
        if (args != null) {
            inCenter = args.getBoolean("arg::is_in_center")
        }
    }

    /**
     * Reads myPreferences, so injection must already have happened when this runs.
     */
    override fun createPresenter(): PortfolioPresenter {
        val selectedChartRange = myPreferences.getSelectedPortfolioChartRange()
        val currency = myPreferences.getCurrency()
        return PortfolioPresenter(selectedChartRange, currency)
    }

    override fun view(): IPortfolioView {
        return this
    }

    override fun getLayoutId(): Int {
        return 2131427384
    }

    override fun inject() {
        component.inject(this)
    }

    /**
     * fling(0) stops any ongoing fling so the smooth scroll to the top is not overridden.
     */
    override fun reset() {
        scrollViewPortfolio.fling(0)
        scrollViewPortfolio.smoothScrollTo(0, 0)
    }

    /**
     * Only removes the chart skeleton. The line views keep whatever visibility they had, and
     * hideChart hides them separately.
     */
    override fun showEmptyChart() {
        hideChartSkeleton()
    }


    /**
     * INVISIBLE keeps the chart area's height, so the layout does not jump while no chart is
     * shown.
     */
    override fun hideChart() {
        layoutPriceChange.visibility = View.INVISIBLE
        layoutHighLow.visibility = View.INVISIBLE
        chartViewPortfolio.visibility = View.INVISIBLE
    }

    private fun showAssetsSkeleton() {
        if (layoutAssetsSkeleton.isVisible) return
        recyclerViewAssets.isVisible = false
        tvAddAsset.isVisible = false
        layoutAssetsSkeleton.isVisible = true
    }

    /**
     * Hides the whole scroll content and the add button and shows the no-portfolio layout, with
     * the default name as the title.
     */
    override fun showNoPortfolios() {
        showTitleLoaded()
        scrollViewPortfolio.isVisible = false
        tvTitle.text = getString(2131755260)
        layoutNoPortfolios.isVisible = true
        tvAddAsset.isVisible = false
    }

    /**
     * Does nothing while the chart skeleton is visible. Line mode shows the line content with the
     * change and high/low rows. Pie mode hides the line content and makes those rows INVISIBLE, so
     * the header keeps its height.
     */
    private fun showChartContent(show: Boolean) {
        if (viewChartSkeleton.isVisible) return

        if (show) {
            when (selectedChartType) {
                is ChartType.Line -> {
                    layoutPieChartContent.visibility = View.GONE
                    layoutLineChartContent.visibility = View.VISIBLE
                    layoutHighLow.visibility = View.VISIBLE
                    layoutPriceChange.visibility = View.VISIBLE
                }
                ChartType.Pie -> {
                    layoutLineChartContent.visibility = View.GONE
                    layoutHighLow.visibility = View.INVISIBLE
                    layoutPriceChange.visibility = View.INVISIBLE
                    layoutPieChartContent.visibility = View.VISIBLE
                }
            }
        } else {
            layoutLineChartContent.visibility = View.GONE
            layoutPieChartContent.visibility = View.GONE
        }
    }

    private fun showTitleSkeletonInitial() {
        if (viewTitleSkeleton.isVisible) return
        viewTitleSkeleton.isVisible = true
        tvTitle.visibility = View.INVISIBLE
    }

    /**
     * Line is a data class, so equality is by range string. Pie is a single object, which lets the
     * when blocks cover both cases.
     */
    private sealed class ChartType {
        data class Line(val chartRange: String) : ChartType()
        object Pie : ChartType()
    }

    companion object {
        /**
         * handleArguments reads inCenter back with the same key; without arguments it stays false.
         */
        fun newInstance(inCenter: Boolean): PortfolioFragment {
            val fragment = PortfolioFragment()
            val args = Bundle()
            args.putBoolean("arg::is_in_center", inCenter)
            fragment.arguments = args
            return fragment
        }
    }
}
