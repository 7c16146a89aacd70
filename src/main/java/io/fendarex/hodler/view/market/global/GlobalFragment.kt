/*
 * Shows a global market screen: totals for market cap and 24h volume, a market-cap line chart over
 * a chosen time range with an optional volume fill, and two pie charts with lists of cap and
 * volume shares. initViews resolves theme colors, then sets up the range buttons, the line chart,
 * both pie charts and both share lists. After that, the presenter pushes data back through the
 * IGlobalView callbacks. A range tap is saved to preferences and sent to the presenter's
 * rangeSubject. One TimeAxisValueFormatter holds both the range and the timestamps, so axis labels
 * and the marker date use the same data. Data is requested only once the fragment is both started
 * and visible to the user, and at most once per start.
 */
package io.fendarex.hodler.view.market.global

import android.animation.LayoutTransition
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewPropertyAnimator
import android.widget.TextView
import android.widget.Toast

import com.evernote.android.state.State
import com.github.mikephil.charting.components.AxisBase
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.data.PieData
import com.github.mikephil.charting.data.PieDataSet
import com.github.mikephil.charting.data.PieEntry
import com.github.mikephil.charting.formatter.IAxisValueFormatter
import com.github.mikephil.charting.formatter.IValueFormatter
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import com.github.mikephil.charting.utils.ViewPortHandler

import io.fendarex.hodler.data.MyPreferences
import io.fendarex.hodler.data.models.global.CapMarketShare
import io.fendarex.hodler.data.models.global.GlobalMarketData
import io.fendarex.hodler.data.models.global.MarketCapEntry
import io.fendarex.hodler.data.models.global.MarketVolumeEntry
import io.fendarex.hodler.data.models.global.VolumeMarketShare
import io.fendarex.hodler.enums.Currency
import io.fendarex.hodler.extensions.isVisible
import io.fendarex.hodler.extensions.setVisible
import io.fendarex.hodler.utils.ColorUtils
import io.fendarex.hodler.utils.ScreenUtils
import io.fendarex.hodler.utils.ToastHelper
import io.fendarex.hodler.utils.analytics.Analytics
import io.fendarex.hodler.utils.format.PriceFormatUtils
import io.fendarex.hodler.view.base.mvp.MvpFragment
import io.fendarex.hodler.view.coin.CoinActivity
import io.fendarex.hodler.view.coin.TimeAxisValueFormatter
import io.fendarex.hodler.view.market.IMarketFragmentListener
import io.fendarex.hodler.view.market.IMarketInterface

import kotlinx.android.synthetic.main.fragment_market_global.*

class GlobalFragment : MvpFragment<IGlobalView, GlobalPresenter>(), OnChartValueSelectedListener, IMarketInterface, IGlobalView, MarketSharesAdapter.IMarketSharesListener {
    // Supplied by inject(). initViews and the chart setup read it, so injection has to happen
    // before them.
    lateinit var myPreferences: MyPreferences

    // Marked with @State so the chosen range is kept across state saves. It is lateinit, so
    // createPresenter and initChartCap throw if they read it before initRangeButtons or state
    // restore has assigned it.
    @State
    lateinit var selectedRange: String

    // All color and offset fields stay 0 until initViews resolves them, so the chart and marker
    // setup must run after that point.
    private var gridColor: Int = 0
    private var fillColor: Int = 0
    // Half of a dimension resource, subtracted from the highlight position so that the marker view
    // is centered on the selected point.
    private var markerOffset: Float = 0f
    private lateinit var marketFragmentListener: IMarketFragmentListener
    private lateinit var lineDataCap: LineDataSet
    // Stays null when the show-volumes preference is off. Every use goes through a safe call, so
    // in that case the chart simply has no volume series.
    private var lineDataVolume: LineDataSet? = null

    private lateinit var pieDataCap: PieData
    private lateinit var dataSetCapShares: PieDataSet
    private lateinit var pieDataVolume: PieData
    private lateinit var dataSetVolumeShares: PieDataSet

    private lateinit var timeAxisValueFormatter: TimeAxisValueFormatter

    private lateinit var volumeSharesAdapter: MarketSharesAdapter
    private lateinit var capSharesAdapter: MarketSharesAdapter

    // Read from the arguments in handleArguments. It picks which one of the two menu icons is
    // shown.
    private var portfolioInCenter: Boolean = false
    // userVisible, started and dataRequested together make sure presenter.started() runs only when
    // the fragment is both started and visible. dataRequested stops a second call within the same
    // start.
    private var userVisible: Boolean = false
    private var started: Boolean = false
    private var dataRequested: Boolean = false

    private lateinit var rangeButtons: Array<TextView>

    private var capLineColor: Int = 0
    private var volumeLineColor: Int = 0
    private var axisTextColor: Int = 0
    private var accentColor: Int = 0

    // The parent fragment must implement IMarketFragmentListener, or this cast throws. The
    // listener is stored before the views are built because the menu click handlers in initViews
    // call it.
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        marketFragmentListener = parentFragment as IMarketFragmentListener
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    // Must run after initRangeButtons, because the axis formatter is built from selectedRange. It
    // also needs the color fields that initViews sets just before calling it.
    private fun initChartCap() {
        // The width is only known after layout, so the height is set in a posted task. The null
        // check covers the view being gone by then. The height is 70% of the width using integer
        // math, for example 1080 gives 756.
        layoutGlobalChart.post {
            if (layoutGlobalChart == null) {
                return@post
            }
            val layoutParams = layoutGlobalChart.layoutParams
            layoutParams.height = layoutGlobalChart.width * 7 / 10
            layoutGlobalChart.layoutParams = layoutParams
            chartGlobalMarket.invalidate()
        }

        chartGlobalMarket.description.setEnabled(false)

        chartGlobalMarket.legend.setEnabled(false)

        chartGlobalMarket.setDragEnabled(true)
        chartGlobalMarket.setScaleEnabled(false)
        chartGlobalMarket.setMinOffset(0f)
        chartGlobalMarket.setExtraTopOffset(24f)
        chartGlobalMarket.setExtraBottomOffset(11f)
        chartGlobalMarket.setOnChartValueSelectedListener(this)
        // Stops the parent from taking over touch gestures while the user drags across the chart.
        // Returning false still lets the chart handle the event itself.
        chartGlobalMarket.setOnTouchListener { view, _ ->
            view.parent.requestDisallowInterceptTouchEvent(true)
            false
        }

        val xAxis = chartGlobalMarket.xAxis
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM)
        xAxis.setDrawAxisLine(true)
        xAxis.setAvoidFirstLastClipping(true)
        timeAxisValueFormatter = TimeAxisValueFormatter(context!!, selectedRange)
        xAxis.setValueFormatter(timeAxisValueFormatter)
        xAxis.setDrawGridLines(true)
        // With the preference on, grid lines are solid. With it off, each line is drawn as one 8dp
        // dash followed by a 100000px gap, so only a short tick shows at the start of each line.
        if (myPreferences.isShowXAxisGrid()) {
            xAxis.setGridColor(gridColor)
            xAxis.disableGridDashedLine()
        } else {
            xAxis.setGridColor(axisTextColor)
            xAxis.enableGridDashedLine(ScreenUtils.dpToPx(context!!, 8), 100_000f, 0.0f)
        }
        xAxis.setGridLineWidth(0.75f)
        xAxis.setAxisLineWidth(0.75f)
        xAxis.setTextSize(12f)
        xAxis.setTypeface(Typeface.createFromAsset(resources.assets, getString(2131755142)))
        xAxis.setTextColor(axisTextColor)
        xAxis.setAxisLineColor(gridColor)
        xAxis.setLabelCount(4, false)

        val leftAxis = chartGlobalMarket.axisLeft
        // The left axis is hidden and only scales the volume series. Its 0 minimum and 300% top
        // space keep the volume fill in a low band under the cap line.
        leftAxis.setAxisMinimum(0f)
        leftAxis.setSpaceTop(300f)
        leftAxis.setEnabled(false)

        val rightAxis = chartGlobalMarket.axisRight
        rightAxis.setPosition(YAxis.YAxisLabelPosition.INSIDE_CHART)
        rightAxis.setDrawAxisLine(false)
        rightAxis.setXOffset(5f)
        rightAxis.setYOffset(-10f)
        rightAxis.setSpaceBottom(25f)
        rightAxis.setLabelCount(3, false)
        // Right-axis labels are price-formatted in the default currency. That axis carries the cap
        // series.
        rightAxis.setValueFormatter(object : IAxisValueFormatter {
            override fun getFormattedValue(value: Float, axis: AxisBase?): String {
                return PriceFormatUtils.formatPriceForDisplay(context!!, value, Currency.defaultCode)
            }
        })
        rightAxis.setGridColor(gridColor)
        rightAxis.setGridLineWidth(0.75f)
        rightAxis.setDrawGridLines(myPreferences.isShowYAxisGrid())
        rightAxis.setTextSize(12f)
        rightAxis.setTypeface(xAxis.typeface)
        rightAxis.setLabelCount(4, false)
        rightAxis.setTextColor(axisTextColor)

        // Created empty here; showMarketCharts fills in its values later. Only this series can be
        // highlighted, so taps report cap values to onValueSelected.
        lineDataCap = LineDataSet(arrayListOf(), null)
        lineDataCap.setColor(capLineColor)
        lineDataCap.setLineWidth(2f)
        lineDataCap.setDrawCircles(false)
        lineDataCap.setDrawValues(false)
        lineDataCap.setAxisDependency(YAxis.AxisDependency.RIGHT)
        lineDataCap.setMode(LineDataSet.Mode.CUBIC_BEZIER)
        lineDataCap.setCubicIntensity(0.05f)
        lineDataCap.setHighlightEnabled(true)
        lineDataCap.setDrawHorizontalHighlightIndicator(false)
        lineDataCap.setHighLightColor(fillColor)
        lineDataCap.setHighlightLineWidth(1.25f)
        lineDataCap.enableDashedHighlightLine(20f, 5f, 0f)

        // The volume series is drawn as a translucent filled area. Highlighting is turned off on
        // it so that selection always lands on the cap line.
        if (myPreferences.isShowVolumes()) {
            lineDataVolume = LineDataSet(arrayListOf(), null)
            lineDataVolume?.setColor(volumeLineColor)
            lineDataVolume?.setLineWidth(0f)
            lineDataVolume?.setDrawCircles(false)
            lineDataVolume?.setDrawValues(false)
            lineDataVolume?.setAxisDependency(YAxis.AxisDependency.LEFT)
            lineDataVolume?.setDrawFilled(true)
            lineDataVolume?.setFillColor(volumeLineColor)
            lineDataVolume?.setFillAlpha(55)
            lineDataVolume?.setHighlightEnabled(false)
        }
    }

    // Reads the saved range first, so the initial selected state and selectedRange match what was
    // stored. Each button's tag is the range key that gets saved and sent to the presenter.
    private fun initRangeButtons() {
        selectedRange = myPreferences.getSelectedChartRange()
        tvRange1h.tag = "1h"
        tvRange1d.tag = "1d"
        tvRange7d.tag = "7d"
        tvRange1m.tag = "1m"
        tvRange3m.tag = "3m"
        tvRange1y.tag = "1y"
        tvRangeAll.tag = "all"

        rangeButtons = arrayOf(tvRange1h, tvRange1d, tvRange7d, tvRange1m, tvRange3m, tvRange1y, tvRangeAll)

        val listener: View.OnClickListener = View.OnClickListener { view ->
            val timeRange = view.tag as String
            // Tapping the range that is already selected does nothing, so no new data is
            // requested.
            if (timeRange == selectedRange) {
                return@OnClickListener
            }

            myPreferences.setSelectedChartRange(timeRange)
            selectedRange = timeRange

            rangeButtons.forEach {
                val range = it.tag as String
                it.setSelected(range == selectedRange)
            }
            // The formatter is updated before the presenter is notified. Its date style already
            // matches the new range when new timestamps arrive.
            timeAxisValueFormatter.selectedRange = selectedRange
            presenter.rangeSubject.onNext(selectedRange)
        }

        rangeButtons.forEach {
            val range = it.tag as String
            it.setSelected(range == selectedRange)
            it.setOnClickListener(listener)
        }
    }

    // Percent mode shows each slice as a share of the sum of all entries. Taps and rotation are
    // turned off, so the chart only displays data. Each slice is filled from chartColors.
    private fun initChartCapShares() {
        chartCapShares.setUsePercentValues(true)
        chartCapShares.description.setEnabled(false)
        chartCapShares.setRotationAngle(270f)
        chartCapShares.setRotationEnabled(false)
        chartCapShares.setHighlightPerTapEnabled(false)
        chartCapShares.legend.setEnabled(false)
        chartCapShares.setDrawHoleEnabled(false)
        dataSetCapShares = PieDataSet(arrayListOf(), null)
        dataSetCapShares.setDrawIcons(false)
        dataSetCapShares.setSliceSpace(2f)
        dataSetCapShares.setSelectionShift(5f)
        dataSetCapShares.setColors(chartColors.mapTo(ArrayList<Int>()) { ContextCompat.getColor(context!!, it) })
        dataSetCapShares.setValueFormatter(object : IValueFormatter {
            override fun getFormattedValue(value: Float, entry: Entry?, dataSetIndex: Int, viewPortHandler: ViewPortHandler?): String {
                return PriceFormatUtils.formatPercent(value, true)
            }
        })
        dataSetCapShares.setValueTextSize(13f)
        val dinTypeface = Typeface.createFromAsset(resources.assets, "fonts/DINNextCYR-Bold.otf")
        dataSetCapShares.setValueTypeface(dinTypeface)
        dataSetCapShares.setValueTextColor(Color.WHITE)

        pieDataCap = PieData(dataSetCapShares)
    }

    // Set up the same way as the cap pie chart, but holds its own data set and PieData.
    private fun initChartVolumeShares() {
        chartVolumeShares.setUsePercentValues(true)
        chartVolumeShares.description.setEnabled(false)
        chartVolumeShares.setRotationAngle(270f)
        chartVolumeShares.setRotationEnabled(false)
        chartVolumeShares.setHighlightPerTapEnabled(false)
        chartVolumeShares.legend.setEnabled(false)
        chartVolumeShares.setDrawHoleEnabled(false)
        dataSetVolumeShares = PieDataSet(arrayListOf(), null)
        dataSetVolumeShares.setDrawIcons(false)
        dataSetVolumeShares.setSliceSpace(2f)
        dataSetVolumeShares.setSelectionShift(5f)
        dataSetVolumeShares.setColors(chartColors.mapTo(ArrayList<Int>()) { ContextCompat.getColor(context!!, it) })
        dataSetVolumeShares.setValueFormatter(object : IValueFormatter {
            override fun getFormattedValue(value: Float, entry: Entry?, dataSetIndex: Int, viewPortHandler: ViewPortHandler?): String {
                return PriceFormatUtils.formatPercent(value, true)
            }
        })
        dataSetVolumeShares.setValueTextSize(13f)
        val dinTypeface = Typeface.createFromAsset(resources.assets, "fonts/DINNextCYR-Bold.otf")
        dataSetVolumeShares.setValueTypeface(dinTypeface)
        dataSetVolumeShares.setValueTextColor(Color.WHITE)

        pieDataVolume = PieData(dataSetVolumeShares)
    }

    // Nested scrolling is turned off on both lists so they scroll together with the surrounding
    // scroll view. Each list has its own layout manager and adapter, and both report taps back to
    // this fragment.
    private fun initSharesRecyclers() {
        var layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        layoutManager.setSmoothScrollbarEnabled(true)
        recyclerViewCapShares.setLayoutManager(layoutManager)
        recyclerViewCapShares.setNestedScrollingEnabled(false)
        capSharesAdapter = MarketSharesAdapter(context!!, this)
        recyclerViewCapShares.setAdapter(capSharesAdapter)

        layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        layoutManager.setSmoothScrollbarEnabled(true)
        recyclerViewVolumeShares.setLayoutManager(layoutManager)
        recyclerViewVolumeShares.setNestedScrollingEnabled(false)
        volumeSharesAdapter = MarketSharesAdapter(context!!, this)
        recyclerViewVolumeShares.setAdapter(volumeSharesAdapter)
    }

    // Picks one of two string resources depending on whether the adapter is currently showing all
    // rows.
    private fun getShowMoreLabel(showAll: Boolean): String {
        return resources.getString(if (showAll) 2131755299 else 2131755300)
    }

    // Offsets with an absolute value above 1 are ignored. A negative offset moves the toolbar left
    // by a fifth of that fraction of the width: with a width of 1000 and an offset of -0.5, it
    // moves -100px. A positive offset puts it back at 0.
    override fun onScroll(scrollPositionOffset: Float) {
        if (Math.abs(scrollPositionOffset) > 1) {
            return
        }

        val width = layoutGlobal.width
        if (scrollPositionOffset <= 0) {
            layoutToolbarGlobal.setTranslationX(scrollPositionOffset * width / 5)
        } else {
            layoutToolbarGlobal.setTranslationX(0f)
        }

    }

    // Records an analytics event, then opens CoinActivity with the coin id passed under the
    // "arg::cmc_coin_id" extra.
    override fun onShareSelected(coinId: Long, coinName: String?) {
        Analytics.CoinScreen.trackViewCoin(coinId, "Global Market")
        val intent = Intent(context, CoinActivity::class.java)
        intent.putExtra("arg::cmc_coin_id", coinId)
        startActivityWithAnimation(intent)
    }

    // Only the cap series can be highlighted, so y is a market-cap value. The round marker moves
    // to the touch point right away. The date and price labels are placed in posted tasks, because
    // their width after setText is only known after layout.
    override fun onValueSelected(entry: Entry, highlight: Highlight) {
        val y = entry.y

        viewChartMarker.setVisible(true)
        viewChartMarker.setX(highlight.xPx - markerOffset)
        viewChartMarker.setY(highlight.yPx - markerOffset)

        tvMarkerDate.setText(timeAxisValueFormatter.formatDate(entry.x, chartGlobalMarket.xAxis))
        tvMarkerDate.post {
            tvMarkerDate?.let {
                // Centers the label horizontally on the point and clamps it at 0 so it never goes
                // past the left edge. The let guards against the view being gone when the task
                // runs.
                it.setX(Math.max(highlight.xPx - it.width / 2, 0f))
                it.setVisible(true)
            }
        }
        tvMarkerPrice.setText(PriceFormatUtils.formatPriceForDisplay(context!!, y, Currency.defaultCode, true))
        tvMarkerPrice.post {
            tvMarkerPrice?.let {
                it.setX(Math.max(highlight.xPx - it.width / 2, 0f))
                it.setVisible(true)
            }
        }
    }

    // A null data object passes null values into the formatter for both totals.
    override fun showGlobalData(data: GlobalMarketData?) {
        tvMarketCap.setText(PriceFormatUtils.formatSpannedPrice(data?.totalMarketCapUsd, Currency.defaultCode))
        tvMarketVolume.setText(PriceFormatUtils.formatSpannedPrice(data?.total24hVolumeUsd, Currency.defaultCode))
    }

    // Swaps the skeleton placeholder for the chart, then hands the full list to the adapter, while
    // the pie chart gets a compacted view of the same data.
    override fun showCapShare(capMarketShares: List<CapMarketShare>) {
        viewSharesSkeleton.setVisible(false)
        chartCapShares.setVisible(true)

        capSharesAdapter.shares = capMarketShares
        val entries = arrayListOf<PieEntry>()

        var others: Double? = null
        capMarketShares.forEachIndexed { index, item ->
            if (index + 1 >= 4 || item.isCoin == false) {
                others = (others ?: 0.0) + (item.capUsd ?: 0.0)
            } else {
                entries.add(PieEntry((item.capUsd ?: 0.0).toFloat(), item.symbol))
            }
        }
        others?.let {
            val label = context!!.resources.getString(2131755174)
            entries.add(PieEntry(it.toFloat(), label))
        }

        dataSetCapShares.setValues(entries)

        chartCapShares.setData(pieDataCap)
        // Clears any old highlight so a stale slice is not shown after new data arrives.
        chartCapShares.highlightValues(null)
        chartCapShares.invalidate()
    }

    // Cap and volume points are paired by index. Volume entries past the cap list's size are
    // ignored, and if the volume list is shorter, the volume line simply ends early. Missing times
    // and values fall back to 0.
    override fun showMarketCharts(capEntries: List<MarketCapEntry>, volumeEntries: List<MarketVolumeEntry>) {
        viewMarketCapChartSkeleton.setVisible(false)
        layoutMarketCapChartContent.setVisible(true)
        chartGlobalMarket.setVisible(true)

        val capDataEntries = arrayListOf<Entry>()
        val volumeDataEntries = arrayListOf<Entry>()

        val timestamps = arrayListOf<Long>()

        capEntries.forEachIndexed { index, item ->
            val time = item.time ?: 0L
            val cap = (item.capUsd ?: 0.0).toFloat()
            var volume = 0f

            capDataEntries.add(Entry(index.toFloat(), cap))
            // Timestamps are stored divided by 1000, at the same index as the chart's x value. The
            // formatter uses the index to look up each label.
            timestamps.add(time / 1000)

            if (index < volumeEntries.size) {
                val item = volumeEntries[index]
                volume = (item.volumeUsd ?: 0.0).toFloat()
                volumeDataEntries.add(Entry(index.toFloat(), volume))
            }
        }

        lineDataCap.setValues(capDataEntries)
        lineDataVolume?.setValues(volumeDataEntries)

        timeAxisValueFormatter.setTimestamps(timestamps)

        val maxIndex = capEntries.size - 1
        // Adds 20% empty space past the last point on the right. With 100 entries, maxIndex is 99
        // and the axis ends at 118.8. With an empty list, it ends at -1.2.
        chartGlobalMarket.xAxis.setAxisMaximum(maxIndex + maxIndex / 5f)

        val chartData = LineData()
        // The volume series is added before the cap series, so the cap line is drawn on top of the
        // fill.
        lineDataVolume?.let {
            chartData.addDataSet(it)
        }
        chartData.addDataSet(lineDataCap)
        // Clearing the highlight with the listener call fires onNothingSelected, which hides the
        // marker and its labels from the old data.
        chartGlobalMarket.highlightValue(null, true)

        chartGlobalMarket.data = chartData
        chartGlobalMarket.invalidate()
    }

    // Returns early when the overlay is already in the requested state, so animations are not
    // restarted. Showing fades in over 200 ms after a 300 ms delay. Hiding fades out over 150 ms,
    // then hides the view and resets alpha to 1 so the next show starts from a known state.
    override fun setLoading(loading: Boolean) {
        if (layoutMarketCapLoading.isVisible() == loading) {
            return
        }

        val animator: ViewPropertyAnimator
        if (loading) {
            layoutMarketCapLoading.alpha = 0f
            layoutMarketCapLoading.setVisible(loading)
            animator = layoutMarketCapLoading.animate()
                    .alpha(1f)
                    .setDuration(200)
                    .setStartDelay(300)
        } else {
            animator = layoutMarketCapLoading.animate()
                    .alpha(0f)
                    .setDuration(150)
                    .withEndAction {
                        layoutMarketCapLoading?.setVisible(false)
                        layoutMarketCapLoading?.alpha = 1f
                    }
        }

        animator.start()
    }

    protected override fun getLayoutId(): Int {
        return 2131427379
    }

    protected override fun inject() {
        component.inject(this)
    }

    // Order matters here: colors and markerOffset are resolved first, then initRangeButtons sets
    // selectedRange, which initChartCap needs. The CHANGING transition animates size changes, for
    // example when a share list expands after a show-more tap.
    protected override fun initViews() {
        layoutGlobalContent.layoutTransition.enableTransitionType(LayoutTransition.CHANGING)
        // Each show-more button toggles only its own adapter's showAll flag and updates its own
        // label to match.
        tvCapShowMore.setOnClickListener {
            capSharesAdapter.showAll = !capSharesAdapter.showAll
            tvCapShowMore.setText(getShowMoreLabel(capSharesAdapter.showAll))
        }
        tvVolShowMore.setOnClickListener {
            volumeSharesAdapter.showAll = !volumeSharesAdapter.showAll
            tvVolShowMore.setText(getShowMoreLabel(volumeSharesAdapter.showAll))
        }

        ivMenuPortfolio.setVisible(portfolioInCenter)
        ivMenuCoins.setVisible(!portfolioInCenter)

        ivMenuCoins.setOnClickListener { marketFragmentListener.onCoinsTabSelected() }
        ivMenuPortfolio.setOnClickListener { marketFragmentListener.onPortfolioTabSelected() }

        capLineColor = ColorUtils.getThemeColor(context!!, 2130968673)
        volumeLineColor = ColorUtils.getThemeColor(context!!, 2130968677)
        accentColor = ContextCompat.getColor(context!!, 2131099861)
        axisTextColor = ColorUtils.getThemeColor(context!!, 2130968671)
        gridColor = ColorUtils.getThemeColor(context!!, 2130968674)
        fillColor = ColorUtils.getThemeColor(context!!, 2130968675)
        markerOffset = resources.getDimension(2131165265) / 2

        initRangeButtons()
        initChartCap()
        initChartCapShares()
        initChartVolumeShares()
        initSharesRecyclers()

        // The chart content starts hidden behind a skeleton until showMarketCharts reveals it.
        layoutMarketCapChartContent.setVisible(false)
        viewMarketCapChartSkeleton.setVisible(true)
    }

    // The presenter starts with the current range. Later changes reach it through rangeSubject.
    protected override fun createPresenter(): GlobalPresenter {
        return GlobalPresenter(selectedRange)
    }

    protected override fun view(): GlobalFragment {
        return this
    }

    override fun showRetry() {
        ToastHelper.makeToastFromResource(context!!, 2131755246, Toast.LENGTH_SHORT).show()
    }

    // fling(0) stops any scroll still in motion before smoothly scrolling back to the top.
    override fun reset() {
        scrollViewGlobal.fling(0)
        scrollViewGlobal.smoothScrollTo(0, 0)
    }

    // Uses the same grouping rule as showCapShare, applied to 24h volume: the first three coin
    // items get their own slice, and the rest go into "others". It does not touch any skeleton
    // view.
    override fun showVolumeShare(volumeMarketShares: List<VolumeMarketShare>) {
        chartVolumeShares.setVisible(true)

        volumeSharesAdapter.shares = volumeMarketShares
        val entries = arrayListOf<PieEntry>()

        var others: Double? = null
        volumeMarketShares.forEachIndexed { index, item ->
            if (index + 1 >= 4 || item.isCoin == false) {
                others = (others ?: 0.0) + (item.volume24hUsd ?: 0.0)
            } else {
                entries.add(PieEntry((item.volume24hUsd ?: 0.0).toFloat(), item.symbol))
            }
        }
        others?.let {
            val label = context!!.resources.getString(2131755174)
            entries.add(PieEntry(it.toFloat(), label))
        }

        dataSetVolumeShares.setValues(entries)

        chartVolumeShares.setData(pieDataVolume)
        chartVolumeShares.highlightValues(null)
        chartVolumeShares.invalidate()
    }

    // If the argument is missing, getBoolean returns false, so the coins icon is the one shown.
    override fun handleArguments(arguments: Bundle?) {
        arguments?.let {
            portfolioInCenter = it.getBoolean(ARG_PORTFOLIO_IN_CENTER)
        }
    }

    // Covers the case where the fragment became visible before it started.
    override fun onStart() {
        super.onStart()
        started = true
        if (userVisible && !dataRequested) {
            dataRequested = true
            presenter.started()
        }
    }

    // Resetting dataRequested means the next start, while visible, asks the presenter for data
    // again.
    override fun onStop() {
        started = false
        dataRequested = false
        super.onStop()
    }

    // Covers the case where the fragment started before it became visible. Hints that repeat the
    // current value return early.
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (userVisible == isVisibleToUser) {
            return
        }
        userVisible = isVisibleToUser
        if (started && userVisible && !dataRequested) {
            dataRequested = true
            presenter.started()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    // INVISIBLE keeps the marker views in the layout, so onValueSelected can measure and move them
    // right away.
    override fun onNothingSelected() {
        viewChartMarker.setVisibility(View.INVISIBLE)
        tvMarkerDate.setVisibility(View.INVISIBLE)
        tvMarkerPrice.setVisibility(View.INVISIBLE)
    }

    companion object {
        private const val ARG_PORTFOLIO_IN_CENTER = "arg::portfolio_in_center"

        // Color resources of the pie chart slices
        private val chartColors = arrayOf(
                2131099723,
                2131099725,
                2131099726,
                2131099727
        )

        /**
         * The flag goes into the arguments bundle, where handleArguments reads it back.
         */
        fun newInstance(portfolioInCenter: Boolean): GlobalFragment {
            val fragment = GlobalFragment()
            val args = Bundle()
            args.putBoolean(ARG_PORTFOLIO_IN_CENTER, portfolioInCenter)
            fragment.arguments = args
            return fragment
        }
    }
}
