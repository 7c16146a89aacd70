/*
 * Runs the detail screen for one coin: a price header, a price chart with optional volume bars,
 * coin stats, a preview of markets and news, price alerts, social links and ad banners.
 * handleExtras reads the coin id and picks the chart symbol, createPresenter passes both to
 * CoinPresenter, and afterCreate resolves theme colors and wires every view and the chart. User
 * actions go to the presenter through its subjects (rangeSubject, toSymbolSubject,
 * marketRequestSubject, newsRequestSubject, newsActionSubject, deleteAlertSubject). Results come
 * back through the ICoinView methods such as showChart, showCoin and showMarkets. selectedRange
 * and chartSymbol must stay in step with the two axis formatters, and an open bottom sheet
 * receives the same updates as the screen behind it.
 */
package io.fendarex.hodler.view.coin

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Typeface
import android.graphics.drawable.LayerDrawable
import android.os.Bundle
import android.support.annotation.ColorInt
import android.support.design.widget.CoordinatorLayout
import android.support.v4.content.ContextCompat
import android.support.v4.content.FileProvider
import android.support.v4.widget.NestedScrollView
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Html
import android.text.method.LinkMovementMethod
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.BounceInterpolator
import android.view.animation.LinearInterpolator
import android.widget.PopupWindow
import android.widget.TextView
import android.widget.Toast
import com.evernote.android.state.State
import com.github.mikephil.charting.animation.Easing
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.data.CombinedData
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import io.fendarex.hodler.R
import io.fendarex.hodler.data.MyPreferences
import io.fendarex.hodler.data.models.AdsBannerData
import io.fendarex.hodler.data.models.CmcCoin
import io.fendarex.hodler.data.models.CoinSocialInfo
import io.fendarex.hodler.data.models.alerts.PriceAlert
import io.fendarex.hodler.data.models.chart.ChartEntry
import io.fendarex.hodler.data.models.market.CoinMarketItem
import io.fendarex.hodler.data.models.news.NewsItem
import io.fendarex.hodler.enums.ChartRange
import io.fendarex.hodler.enums.CryptoCurrency
import io.fendarex.hodler.enums.Currency
import io.fendarex.hodler.extensions.captureScreenshot
import io.fendarex.hodler.extensions.isVisible
import io.fendarex.hodler.extensions.setDrawableColor
import io.fendarex.hodler.extensions.setVisible
import io.fendarex.hodler.utils.ColorUtils
import io.fendarex.hodler.utils.DialogManager
import io.fendarex.hodler.utils.FileManager
import io.fendarex.hodler.utils.ScreenUtils
import io.fendarex.hodler.utils.ShareUtils
import io.fendarex.hodler.utils.ToastHelper
import io.fendarex.hodler.utils.Vibrator
import io.fendarex.hodler.utils.WebUtils
import io.fendarex.hodler.utils.analytics.Analytics
import io.fendarex.hodler.utils.format.PriceFormatUtils
import io.fendarex.hodler.view.alerts.AlertAdapter
import io.fendarex.hodler.view.base.mvp.MvpActivity
import io.fendarex.hodler.view.newalert.NewAlertActivity
import io.fendarex.hodler.view.news.NewsAdapter
import io.fendarex.hodler.views.AdsBannerView
import io.fendarex.hodler.views.BottomSheetView
import io.fendarex.hodler.views.CoinMarketsSheetView
import io.fendarex.hodler.views.CoinNewsSheetView
import io.fendarex.hodler.views.NewsItemView
import io.realm.RealmResults
import javax.inject.Inject
import kotlin.math.max
import kotlinx.android.synthetic.main.activity_coin.*
import timber.log.Timber

/**
 * Serves as the MVP view for CoinPresenter and as the listener for the chart, both alert adapters,
 * the news views, the footer banner and the bottom sheet, so all callbacks arrive on this single
 * instance.
 */
class CoinActivity : MvpActivity<ICoinView, CoinPresenter>(), OnChartValueSelectedListener,
        AlertAdapter.IAlertListener, ICoinView, NewsAdapter.INewsListener, AdsBannerView.Listener,
        BottomSheetView.IBottomSheetView, CoinNewsSheetView.ICoinNewsSheetListener,
        NewsItemView.INewsItemListener {

    /**
     * Toggles the whole news section, as opposed to setNewsLoading, showNewsContent and
     * showNewsError, which switch between the parts inside it.
     */
    override fun setNewsVisible(enabled: Boolean) {
        layoutCoinNews.setVisible(enabled)
    }

    companion object

    /**
     * Holds the single line data set created in initChart; showChart swaps its values in place
     * instead of building a new set.
     */
    private lateinit var lineDataSet: LineDataSet
    /**
     * Stays null when volumes are turned off in preferences, and every use goes through ?. so no
     * bars are drawn.
     */
    private var barDataSet: BarDataSet? = null

    /**
     * Turns the chart's index-based x values back into times, so it needs the current range and
     * the timestamps that showChart sets.
     */
    private lateinit var timeAxisValueFormatter: TimeAxisValueFormatter
    /**
     * Formats the price axis labels and the marker price in the current chart currency, which
     * showChart updates through setCurrency.
     */
    private lateinit var priceAxisValueFormatter: PriceAxisValueFormatter

    /**
     * Theme colors start at 0 and are resolved in afterCreate, before initChart reads them, so the
     * chart must not be set up before that point.
     */
    private @ColorInt var lineColor: Int = 0
    private @ColorInt var btcLineColor: Int = 0
    private @ColorInt var barColor: Int = 0
    private @ColorInt var priceUpColor: Int = 0
    private @ColorInt var priceDownColor: Int = 0
    private @ColorInt var axisColor: Int = 0
    private @ColorInt var labelColor: Int = 0
    private @ColorInt var highlightColor: Int = 0
    /**
     * Half of dimen_divider_size; onValueSelected subtracts it from the touched pixel position
     * when placing the marker view.
     */
    private var markerOffset: Float = 0f
    private var oneDp = 0f

    /**
     * One of the range tags "1h", "1d", "7d", "1m", "3m", "1y" or "all", read from preferences in
     * setupRangeButtons and changed only by the range buttons.
     */
    @State
    lateinit var selectedRange: String

    /**
     * Set to the seven range views in setupRangeButtons; each view's tag holds its range key.
     */
    private lateinit var rangeButtons: Array<TextView>

    /**
     * Makes the next showChart play the x-axis animation once; it is true at start and is set
     * again after every symbol change.
     */
    private var shouldAnimateChart = true

    /**
     * Either CryptoCurrency.BTC or the user's preferred currency. It controls the price
     * formatting, the line color, the label size and which price view in the header is enlarged.
     */
    @State
    lateinit var chartSymbol: String

    /**
     * The last list given to showMarkets, or null before that; the markets sheet is built from it.
     */
    private var markets: List<CoinMarketItem>? = null

    private lateinit var activeAlertAdapter: AlertAdapter

    private lateinit var shownAlertAdapter: AlertAdapter

    /**
     * Holds the screenshot tip while it exists; it is reset to null on every dismiss, so the next
     * long press builds a fresh one.
     */
    private var popupWindow: PopupWindow? = null

    /**
     * Once the user closes the footer banner, this stays true for the life of this instance, and
     * showFooterAdsBanner ignores all later data.
     */
    private var adsBannerDismissed = false

    private var adView: AdView? = null

    /**
     * Non-null only while enabled banner data is shown, so onStart counts a view again only for a
     * live banner.
     */
    private var nexoCampaignId: String? = null

    /**
     * -1 means no coin was passed; handleExtras finishes the activity in that case.
     */
    @State
    var cmcCoinId: Long = -1L

    @Inject
    lateinit var myPreferences: MyPreferences

    override fun getLayoutId() = R.layout.activity_coin

    override fun inject() {
        component.injectCoinActivity(this)
    }

    /**
     * Reads cmcCoinId and chartSymbol, so it relies on handleExtras or state restore having set
     * them; reading the lateinit chartSymbol before that throws
     * UninitializedPropertyAccessException.
     */
    override fun createPresenter() = CoinPresenter(cmcCoinId, chartSymbol)

    override fun getView() = this

    override fun handleExtras(bundle: Bundle?) {
        // A missing bundle or a missing key both give -1, and the same check below handles either
        // case.
        val coinId = bundle?.getLong("arg::cmc_coin_id", -1L) ?: -1L
        if (coinId != -1L) {
            cmcCoinId = coinId
            // Coin id 1 never gets a BTC chart, which matches showCoin hiding the BTC price for
            // that id. Any other id opens in BTC only when "arg::chart_btc" is true; otherwise it
            // opens in the preferred currency.
            chartSymbol = if (coinId != 1L && bundle?.getBoolean("arg::chart_btc") == true) {
                CryptoCurrency.BTC
            } else {
                myPreferences.getCurrency()
            }
            return
        }
        // Logs only when a Timber tree is planted, then finishes without setting chartSymbol.
        if (Timber.treeCount() > 0) {
            Timber.e("ARG_CMC_COIN_ID must be passed to CoinActivity")
        }
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Counts each creation of the screen for this coin, including recreation after a
        // configuration change.
        myPreferences.incrementOpenedCoin(cmcCoinId)
    }

    override fun onStart() {
        super.onStart()
        // Sends the current range again on every start, so the presenter gets a range even when
        // the screen returns from the background.
        presenter.rangeSubject.onNext(selectedRange)
        // A banner that is still visible after the screen returns is counted as a new view, once
        // per start.
        if (adsBannerView.isVisible()) {
            val adsBannerData = adsBannerView.adsBannerData
            Analytics.AdsBanner.trackAdsBannerView(
                    "Coin",
                    adsBannerData?.campaignId
            )
        }
        if (layoutAdsNexo.isVisible() && nexoCampaignId != null) {
            Analytics.AdsBanner.trackAdsBannerView(
                    "Coin Nexo",
                    nexoCampaignId.orEmpty()
            )
        }
    }

    override fun onStop() {
        // Removes the tip before the window goes away, and nulls it so the postDelayed dismiss in
        // showScreenshotTip finds nothing to act on.
        popupWindow?.apply {
            dismiss()
            popupWindow = null
        }
        super.onStop()
    }

    /**
     * The AdView exists only when initAdView ran; the pause, resume and destroy calls go through
     * ?. to cover a screen without it.
     */
    override fun onResume() {
        super.onResume()
        adView?.resume()
    }

    override fun onPause() {
        adView?.pause()
        super.onPause()
    }

    override fun onDestroy() {
        adView?.destroy()
        // Ends the BTC price pulse, which would otherwise restart itself for good.
        tvPriceBtc.animate().cancel()
        super.onDestroy()
    }

    override fun afterCreate() {
        // Skips all setup when handleExtras already called finish, because chartSymbol would be
        // uninitialised.
        if (isFinishing) return
        myPreferences.incrementChartLaunchNumber()

        lineColor = ColorUtils.getThemeColor(this, R.attr.cryptoColor0)
        btcLineColor = ColorUtils.getThemeColor(this, R.attr.cryptoColor1)
        barColor = ColorUtils.getThemeColor(this, R.attr.colorVolume0)
        priceUpColor = ColorUtils.getThemeColor(this, R.attr.colorPriceUp)
        priceDownColor = ColorUtils.getThemeColor(this, R.attr.colorPriceDown)
        axisColor = ColorUtils.getThemeColor(this, R.attr.colorAxis)
        labelColor = ColorUtils.getThemeColor(this, R.attr.colorLabel)
        highlightColor = ColorUtils.getThemeColor(this, R.attr.colorHighlight)
        // Example: a 2px divider gives a 1px offset on each axis for the chart marker.
        markerOffset = resources.getDimension(R.dimen.dimen_divider_size) / 2
        oneDp = ScreenUtils.dpToPx(this, 1).toFloat()

        // Shows the header shadow only after content has scrolled; at scrollY 0 the shadow is
        // INVISIBLE, so it still keeps its layout space.
        scrollViewCoin.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { _, _, scrollY, _, _ ->
            viewHeaderShadow.visibility = if (scrollY > 0) View.VISIBLE else View.INVISIBLE
        })
        adsBannerView.listener = this
        ivMenuBack.setOnClickListener {
            finish()
        }
        tvNoDataText.movementMethod = LinkMovementMethod.getInstance()
        tvTextUs.setOnClickListener {
            DialogManager.buildFeedbackDialog(this) { }.show()
        }
        tvCreateAlert.setOnClickListener {
            startNewAlert()
        }
        tvCreateAlertEmpty.setOnClickListener {
            startNewAlert()
        }
        tvMarketsTryAgain.setOnClickListener {
            presenter.marketRequestSubject.onNext(Unit)
        }
        tvNewsTryAgain.setOnClickListener {
            presenter.newsRequestSubject.onNext(Unit)
        }
        // The Nexo banner starts hidden. showAdsBanner shows it and hides the share icon at the
        // same time, because both take the same slot.
        layoutAdsNexo.setVisible(false)

        ivShareScreenshot.setVisible(true)
        ivShareScreenshot.setOnClickListener { shareScreenshot() }
        ivShareScreenshot.setOnLongClickListener {
            showScreenshotTip()
            true
        }
        // Tapping the fiat price switches the chart to the preferred currency, and tapping the BTC
        // price switches it to BTC; selectChartSymbol ignores a tap on the symbol already shown.
        layoutPrice.setOnClickListener {
            selectChartSymbol(myPreferences.getCurrency())
        }
        tvPriceBtc.setOnClickListener {
            // Records that the user has opened the BTC chart; the shouldShowBtcChart check below
            // reads this preference to decide whether to run the pulse.
            if (!myPreferences.isBtcChartShown()) {
                myPreferences.setBtcChartShown(true)
            }
            selectChartSymbol(CryptoCurrency.BTC)
            Analytics.CoinScreen.trackSelectChartBtc(cmcCoinId)
        }

        // Sets the starting scales without animation: the price for the active chart symbol is at
        // 1 and the other is at 0.75. selectChartSymbol animates the same pair later.
        if (chartSymbol == CryptoCurrency.BTC) {
            tvPriceBtc.scaleX = 1f
            tvPriceBtc.scaleY = 1f
            layoutPrice.scaleX = 0.75f
            layoutPrice.scaleY = 0.75f
        } else {
            layoutPrice.scaleX = 1f
            layoutPrice.scaleY = 1f
            tvPriceBtc.scaleX = 0.75f
            tvPriceBtc.scaleY = 0.75f
        }
        // Only the BTC price pulses, and only while the chart shows a fiat currency; onDestroy
        // cancels the pulse.
        if (myPreferences.shouldShowBtcChart() && chartSymbol != CryptoCurrency.BTC) {
            animatePriceBtc()
        }

        // setupRangeButtons must run before initChart, because initChart builds
        // TimeAxisValueFormatter from selectedRange.
        setupRangeButtons()
        initChart()
        initShowMoreButtons()
        initRecyclerViewAlerts()
        layoutSocialLinks.setVisible(false)

        // The AdMob banner is added only when the preference holds enabled settings; a null value
        // counts as disabled.
        val admobAdsBannerCoin = myPreferences.getAdmobAdsBannerCoin()
        if (admobAdsBannerCoin != null && admobAdsBannerCoin.enabled) {
            initAdView()
        }
    }

    private fun setupRangeButtons() {
        // Overwrites any restored value with the saved preference, so the preference decides the
        // range shown on every creation.
        selectedRange = myPreferences.getSelectedChartRange()

        // These tags are the range keys that the listener compares, stores and passes to the
        // presenter and the time formatter.
        tvRange1h.tag = "1h"
        tvRange1d.tag = "1d"
        tvRange7d.tag = "7d"
        tvRange1m.tag = "1m"
        tvRange3m.tag = "3m"
        tvRange1y.tag = "1y"
        tvRangeAll.tag = "all"

        rangeButtons = arrayOf(
                tvRange1h,
                tvRange1d,
                tvRange7d,
                tvRange1m,
                tvRange3m,
                tvRange1y,
                tvRangeAll
        )
        val listener = View.OnClickListener { view ->
            val range = view.tag as String
            // A tap on the range already selected does nothing, so the presenter gets no duplicate
            // reload.
            if (range == selectedRange) return@OnClickListener

            myPreferences.setSelectedChartRange(range)
            selectedRange = range
            Analytics.CoinScreen.trackSelectChartRange(range)
            // Exactly one button ends up selected: the one whose tag equals the new range.
            rangeButtons.forEach { it.isSelected = it.tag as String == selectedRange }

            // Updates the formatter before pushing the range, so labels for the new data use the
            // new range's format.
            timeAxisValueFormatter.selectedRange = selectedRange
            presenter.rangeSubject.onNext(selectedRange)
        }
        rangeButtons.forEach {
            val range = it.tag as String
            it.isSelected = range == selectedRange
            it.setOnClickListener(listener)
        }
    }

    private fun initChart() {
        layoutChart.post {
            // Runs after layout so the width is known. Example: a width of 1080px gives a height
            // of 756px, a 10:7 ratio.
            layoutChart.layoutParams.height = layoutChart.width * 7 / 10
            // Assigning the same params object again triggers the relayout that a change to the
            // height field alone does not.
            layoutChart.layoutParams = layoutChart.layoutParams
            chartView.invalidate()
        }

        chartView.apply {
            description.isEnabled = false
            legend.isEnabled = false

            isDragEnabled = true
            setScaleEnabled(false)
            setMinOffset(0f)
            setExtraTopOffset(20f)
            setExtraBottomOffset(11f)

            // Keeps the scroll view from taking over touches made on the chart
            setOnTouchListener { view, _ ->
                view.parent.requestDisallowInterceptTouchEvent(true)
                false
            }
        }

        chartView.xAxis.apply {
            position = XAxis.XAxisPosition.BOTTOM

            setDrawAxisLine(true)
            setDrawGridLines(true)

            timeAxisValueFormatter = TimeAxisValueFormatter(this@CoinActivity, selectedRange, true)
            valueFormatter = timeAxisValueFormatter

            setAvoidFirstLastClipping(true)

            // With the x grid turned on, lines are solid in the label color. Otherwise, a
            // 100000-pixel gap after each 8dp dash leaves each grid line as a single short dash in
            // the axis color.
            if (myPreferences.isShowXAxisGrid()) {
                gridColor = labelColor
                disableGridDashedLine()
            } else {
                gridColor = axisColor
                enableGridDashedLine(ScreenUtils.dpToPx(this@CoinActivity, 8).toFloat(),
                        100000f, 0f)
            }
            gridLineWidth = 0.75f
            axisLineWidth = 0.75f

            textSize = 12f
            typeface = Typeface.createFromAsset(resources.assets, getString(R.string.font_regular))
            axisLineColor = axisColor
            textColor = labelColor

            // Asks for about five x labels; false lets the library choose the exact count.
            setLabelCount(5, false)
        }

        // The hidden left axis carries only the volume bars. With a minimum of 0 and 200 percent
        // top space, the axis tops out near three times the largest volume, so the tallest bar
        // reaches about a third of the chart height.
        chartView.axisLeft.apply {
            axisMinimum = 0f
            spaceTop = 200f

            isEnabled = false
        }

        // Price labels are drawn inside the chart on the right, and the 20 percent bottom space
        // keeps the line above the lower edge.
        chartView.axisRight.apply {
            setPosition(YAxis.YAxisLabelPosition.INSIDE_CHART)

            setDrawAxisLine(false)
            xOffset = 5f
            yOffset = -10f
            spaceBottom = 20f
            setLabelCount(4, false)

            priceAxisValueFormatter = PriceAxisValueFormatter(chartSymbol)
            valueFormatter = priceAxisValueFormatter

            gridColor = labelColor
            gridLineWidth = 0.75f
            setDrawGridLines(myPreferences.isShowYAxisGrid())
            // BTC prices use a smaller label size; showChart corrects the size when the currency
            // in the data changes.
            textSize = if (chartSymbol == CryptoCurrency.BTC) 10f else 12f
            typeface = chartView.xAxis.typeface
            setLabelCount(4, false)
            axisLineColor = axisColor
        }

        // Created empty; showChart fills it. It uses the right axis, so prices scale apart from
        // the volume bars.
        lineDataSet = LineDataSet(ArrayList(), null).apply {
            color = if (chartSymbol == CryptoCurrency.BTC) btcLineColor else lineColor
            setDrawCircles(false)
            lineWidth = 2f
            setDrawValues(false)
            axisDependency = YAxis.AxisDependency.RIGHT
            mode = LineDataSet.Mode.CUBIC_BEZIER
            cubicIntensity = 0.05f
            isHighlightEnabled = true
            setDrawHorizontalHighlightIndicator(false)
            highLightColor = highlightColor
            highlightLineWidth = 1.25f
            enableDashedHighlightLine(20f, 5f, 0f)
        }
        // The volume preference is read only here, so changing it has effect only after the screen
        // is created again.
        if (myPreferences.isShowVolumes()) {
            barDataSet = BarDataSet(ArrayList(), null).apply {
                color = barColor
                setDrawValues(false)
                setDrawIcons(false)
                isHighlightEnabled = false
                axisDependency = YAxis.AxisDependency.LEFT
            }
        }

        // Sends taps on the chart to onValueSelected and onNothingSelected, which move or hide the
        // marker views.
        chartView.setOnChartValueSelectedListener(this)
    }

    private fun initShowMoreButtons() {
        tvMarketsShowMore.setOnClickListener { showMarketsSheet() }
        tvNewsShowMore.setOnClickListener { showNewsSheet() }
    }

    /**
     * Sets up two independent lists, active and shown alerts, each with its own adapter tag;
     * onAlertsChanged uses the tags to tell them apart.
     */
    private fun initRecyclerViewAlerts() {
        recyclerViewActiveAlerts.layoutManager =
                LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false).apply {
                    isSmoothScrollbarEnabled = true
                }
        // Both lists sit inside the outer scroll view, so their own nested scrolling is off and
        // the page scrolls as one.
        recyclerViewActiveAlerts.isNestedScrollingEnabled = false
        recyclerViewActiveAlerts.itemAnimator = object : DefaultItemAnimator() {
            // Reuses the same view holder on updates to avoid change animations
            override fun canReuseUpdatedViewHolder(viewHolder: RecyclerView.ViewHolder): Boolean = true
        }
        // The tag "alert_adapter_active" must match the string onAlertsChanged compares, or that
        // list's visibility is never updated.
        activeAlertAdapter = AlertAdapter(this, this, "alert_adapter_active", false)
        activeAlertAdapter.setAnimate(true)
        recyclerViewActiveAlerts.adapter = activeAlertAdapter
        recyclerViewShownAlerts.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false).apply {
            isSmoothScrollbarEnabled = true
        }
        recyclerViewShownAlerts.isNestedScrollingEnabled = false
        recyclerViewShownAlerts.itemAnimator = object : DefaultItemAnimator() {
            // Reuses the same view holder on updates to avoid change animations
            override fun canReuseUpdatedViewHolder(viewHolder: RecyclerView.ViewHolder): Boolean = true
        }
        // Uses the tag "alert_adapter_shown", which onAlertsChanged checks to toggle this list.
        shownAlertAdapter = AlertAdapter(this, this, "alert_adapter_shown", false)
        shownAlertAdapter.setAnimate(true)
        recyclerViewShownAlerts.adapter = shownAlertAdapter
    }

    /**
     * Builds a standard banner at runtime, pins it to the bottom center of the coordinator and
     * starts loading it at once.
     */
    private fun initAdView() {
        with(AdView(this)) {
            layoutParams = CoordinatorLayout.LayoutParams(CoordinatorLayout.LayoutParams.WRAP_CONTENT,
                    CoordinatorLayout.LayoutParams.WRAP_CONTENT).apply {
                this.gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
            }
            adSize = AdSize.BANNER
            adUnitId = getString(R.string.id_admob_adaptive_banner)
            // Keeps a reference so the lifecycle methods can pause, resume and destroy this same
            // banner.
            adView = this
            coordinatorCoin.addView(this)
            val adRequest = AdRequest.Builder().build()
            loadAd(adRequest)
        }
    }

    /**
     * Loops for good: after a 1s delay the view grows from 0.75 to 0.95 over 300ms, bounces back
     * to 0.75 over 400ms, then the end action starts the next cycle.
     */
    private fun animatePriceBtc() {
        tvPriceBtc
                .animate()
                .scaleX(0.95f)
                .scaleY(0.95f)
                .setDuration(300L)
                .setInterpolator(AccelerateInterpolator())
                .setStartDelay(1000L)
                .withEndAction {
                    // Resets the start delay to 0 because the view's animator keeps the 1s delay
                    // set for the first phase.
                    tvPriceBtc
                            .animate()
                            .scaleX(0.75f)
                            .scaleY(0.75f)
                            .setDuration(400L)
                            .setStartDelay(0L)
                            .setInterpolator(BounceInterpolator())
                            .withEndAction {
                                animatePriceBtc()
                            }
                            .start()
                }
                .start()
    }

    private fun showNewsSheet() {
        Analytics.News.trackShowAllCoinNews(cmcCoinId)
        // An open sheet of the same kind is reused. Otherwise a new one is built from the current
        // data and replaces it. Later data reaches an open sheet through showCoin, showMarkets and
        // showReadNews.
        var view = bottomSheetView.contentView
        // Checks the content view id to tell a news sheet from a markets sheet, since both share
        // one bottom sheet.
        if (view == null || view.id != R.id.sheetCoinNews) {
            view = CoinNewsSheetView(this, this)
            view.setNews(presenter.queryCoinNews())
            view.setReadNews(myPreferences.getReadNews())
            view.setCoinName(tvTitle.text.toString())
            bottomSheetView.setView(view)
        }
        bottomSheetView.expand()
    }

    /**
     * Works the same way as showNewsSheet. The sheet shows the stored markets, which stay null
     * until showMarkets has run.
     */
    private fun showMarketsSheet() {
        Analytics.CoinScreen.trackShowAllExchanges(cmcCoinId)
        var view = bottomSheetView.contentView
        if (view == null || view.id != R.id.sheetCoinMarkets) {
            view = CoinMarketsSheetView(this, this)
            view.setCoinName(tvTitle.text.toString())
            view.setMarkets(markets)
            bottomSheetView.setView(view)
        }
        bottomSheetView.expand()
    }

    /**
     * Shares the coin with a screenshot when capturing, saving and getting a content Uri all
     * succeed. If the save or the Uri gives null, nothing is shared. If the capture fails, a toast
     * is shown and the coin is shared without an image.
     */
    private fun shareScreenshot() {
        val screenshot = captureScreenshot()
        if (screenshot != null) {
            // The authority string must match the FileProvider declared in the manifest, or
            // getUriForFile throws IllegalArgumentException.
            FileManager.saveScreenshot(this, screenshot)?.let { file ->
                FileProvider.getUriForFile(
                        this,
                        "io.fendarex.hodler.fileprovider",
                        file
                )?.let { shareUri ->
                    Analytics.CoinScreen.trackShareCoin(cmcCoinId)
                    ShareUtils.shareCoin(this, shareUri, cmcCoinId)
                }
            }
        } else {
            ToastHelper.makeToastFromResource(this, R.string.toast_screenshot_error, Toast.LENGTH_SHORT).show()
            Analytics.CoinScreen.trackShareCoin(cmcCoinId)
            ShareUtils.shareCoin(this, null, cmcCoinId)
        }
    }

    private fun showScreenshotTip() {
        // Reuses an existing tip instead of stacking a second popup.
        if (popupWindow == null) {
            popupWindow = PopupWindow(this).apply {
                contentView = LayoutInflater.from(this@CoinActivity)
                        .inflate(R.layout.popup_screenshot_tip, coordinatorCoin, false)
                setBackgroundDrawable(ContextCompat.getDrawable(this@CoinActivity,
                        R.drawable.popup_tip_background))
                contentView?.findViewById<TextView>(R.id.tvTipText)?.setText(R.string.tip_screenshot)
            }
        }
        popupWindow?.showAsDropDown(ivShareScreenshot)
        // Closes the tip 1.5s after it is shown; the null checks cover a popup that onStop already
        // removed.
        popupWindow?.contentView?.postDelayed({
            popupWindow?.dismiss()
            popupWindow = null
        }, 1500L)
    }

    /**
     * Example: 100 to 110 gives +10 in green with the percent from formatChangePercent. A change
     * of exactly 0 counts as down and uses priceDownColor.
     */
    private fun updatePriceChange(oldPrice: Double, newPrice: Double, range: String) {
        val priceChange = newPrice - oldPrice
        val priceChangeText = PriceFormatUtils.formatSignedPrice(priceChange, chartSymbol)
        val priceChangePercentText = PriceFormatUtils.formatChangePercent(priceChange, oldPrice)
        tvPriceChange.text = "$priceChangeText ($priceChangePercentText)"
        tvPriceChange.setTextColor(if (priceChange > 0) priceUpColor else priceDownColor)
        tvPriceChangeRange.text = getString(R.string.label_price_change_range,
                getString(ChartRange.getTitleRes(range)))
    }

    /**
     * Despite the parameter names, callers pass the range low and high; either may be null when no
     * entry had that field.
     */
    private fun updatePriceRange(oldPrice: Double?, newPrice: Double?) {
        tvPriceLow.text = PriceFormatUtils.formatCurrencyValue(oldPrice, chartSymbol)
        tvPriceHigh.text = PriceFormatUtils.formatCurrencyValue(newPrice, chartSymbol)
        layoutHighLow.setVisible(true)
    }

    /**
     * Colors the line, the marker price background and the border layer of the marker dot the same
     * way, so all three always match.
     */
    private fun setChartColor(@ColorInt color: Int) {
        lineDataSet.color = color
        tvMarkerPrice.background.setDrawableColor(color)
        (viewMarkerChart.background as? LayerDrawable)?.findDrawableByLayerId(R.id.layerMarkerBorder)?.setDrawableColor(color)
    }

    private fun openLink(link: String, source: String) {
        Analytics.CoinScreen.trackOpenCoinLink(cmcCoinId, source)
        WebUtils.openCustomTab(this, link)
    }

    /**
     * Hides the three marker views when the selection is cleared by a tap on empty space or by
     * showChart.
     */
    override fun onNothingSelected() {
        viewMarkerChart.visibility = View.INVISIBLE
        tvMarkerDate.visibility = View.INVISIBLE
        tvMarkerPrice.visibility = View.INVISIBLE
    }

    override fun onValueSelected(e: Entry, h: Highlight) {
        val price = e.y

        viewMarkerChart.setVisible(true)
        // Places the marker dot at the touched point, pulled back by markerOffset on both axes.
        viewMarkerChart.x = h.xPx - markerOffset
        viewMarkerChart.y = h.yPx - markerOffset

        tvMarkerDate.text = timeAxisValueFormatter.getFormattedValue(e.x, chartView.xAxis)
        // Waits a layout pass so the width matches the new text, then centers the label on the
        // point and clamps it to the left edge. Example: xPx 30 with a 100px label gives -20,
        // clamped to 0.
        tvMarkerDate.post {
            tvMarkerDate.x = max(h.xPx - tvMarkerDate.width / 2, 0f)
            tvMarkerDate.setVisible(true)
        }

        tvMarkerPrice.text = priceAxisValueFormatter.formatPrice(price)
        tvMarkerPrice.post {
            tvMarkerPrice.x = max(h.xPx - tvMarkerPrice.width / 2, 0f)
            tvMarkerPrice.setVisible(true)
        }
    }

    /**
     * Tells the presenter about the new symbol, so fresh data arrives through showChart with an
     * animation, and scales the two header prices to show which one is active.
     */
    private fun selectChartSymbol(chartSymbol: String) {
        if (this.chartSymbol == chartSymbol) return

        shouldAnimateChart = true
        this.chartSymbol = chartSymbol

        // Pushes the new symbol before the views animate; the chart itself changes only when the
        // presenter calls showChart.
        presenter.toSymbolSubject.onNext(this.chartSymbol)

        val isBtc = this.chartSymbol == CryptoCurrency.BTC
        val selectedScale = if (isBtc) 0.75f else 1f
        layoutPrice
                .animate()
                .scaleX(selectedScale)
                .scaleY(selectedScale)
                .setDuration(250L)
                .start()

        val unselectedScale = if (this.chartSymbol == CryptoCurrency.BTC) 1f else 0.75f
        // The BTC price reuses the animator that the pulse configured, so the start delay and
        // interpolator are reset here or the pulse's 1s delay and bounce would carry over.
        tvPriceBtc
                .animate()
                .scaleX(unselectedScale)
                .scaleY(unselectedScale)
                .setDuration(250L)
                .setStartDelay(0L)
                .setInterpolator(LinearInterpolator())
                .start()
    }

    /**
     * Passes either the alert id to clone or this coin's id, never both.
     */
    private fun startNewAlert(cloneAlertId: String? = null) {
        val intent = Intent(this, NewAlertActivity::class.java)
        intent.putExtra("arg::launch_screen", CoinActivity::class.java.simpleName)
        if (cloneAlertId != null) {
            intent.putExtra("arg::clone_alert_id", cloneAlertId)
        } else {
            intent.putExtra("arg::cmc_coin_id", cmcCoinId)
        }
        startActivityWithAnimation(intent)
    }

    /**
     * The texts are filled only when shown; both strings take the coin symbol from the presenter
     * and are parsed as HTML, so tvNoDataText can carry tappable links.
     */
    private fun setNoDataVisible(visible: Boolean) {
        layoutNoData.setVisible(visible)
        if (visible) {
            tvNoDataTitle.text = Html.fromHtml(getString(R.string.title_chart_no_data,
                    presenter.cmcCoinSymbol))
            tvNoDataText.text = Html.fromHtml(getString(R.string.text_chart_coming_soon,
                    presenter.cmcCoinSymbol))
        }
    }

    /**
     * Rebuilds the line and volume values from chartData using the list index as x, then updates
     * the header change, the high and low, and the colors. chartData must have at least one entry,
     * because first() and last() throw on an empty list.
     */
    override fun showChart(chartData: List<ChartEntry>, currency: String) {
        setNoDataVisible(false)
        chartView.setVisible(true)
        layoutCoinAlerts.setVisible(true)
        val entries = ArrayList<Entry>()
        val volumeEntries = ArrayList<BarEntry>()
        val timestamps = ArrayList<Long>()

        var min: Double? = null
        var max: Double? = null
        // Missing close or volume values become 0, and a missing time becomes 0. The running low
        // and high keep the smallest low and the largest high seen, and stay null when every entry
        // lacks them.
        chartData.forEachIndexed { index, chartEntry ->
            val value = chartEntry.close?.toFloat() ?: 0f
            val volumeTo = chartEntry.volumeto?.toFloat() ?: 0f
            val entryData = EntryData(chartEntry.time ?: 0L,
                    chartEntry.volumeto?.toFloat() ?: 0f)
            entries.add(Entry(index.toFloat(), value, entryData))
            volumeEntries.add(BarEntry(index.toFloat(), volumeTo))
            timestamps.add(chartEntry.time ?: 0L)
            chartEntry.low?.let { low -> min = min?.let { Math.min(it, low) } ?: low }
            chartEntry.high?.let { high -> max = max?.let { Math.max(it, high) } ?: high }
        }
        lineDataSet.values = entries
        barDataSet?.values = volumeEntries
        // The formatter maps each x index back to timestamps[index], so this list must stay the
        // same length and order as the entries.
        timeAxisValueFormatter.setTimestamps(timestamps)
        priceAxisValueFormatter.setCurrency(currency)

        // Sets the label size from the currency that came with the data, not from chartSymbol, and
        // only when it differs.
        val labelSize = if (currency == CryptoCurrency.BTC) 10f else 12f
        if (chartView.axisRight.textSize != labelSize) {
            chartView.axisRight.textSize = labelSize
        }

        // Change and color come from the first and last close. Example: 50 to 45 gives a red line
        // and a negative change.
        val firstPrice = chartData.first().close ?: 0.0
        val lastPrice = chartData.last().close ?: 0.0

        updatePriceChange(firstPrice, lastPrice, selectedRange)
        updatePriceRange(min, max)
        setChartColor(if (lastPrice - firstPrice > 0) priceUpColor else priceDownColor)

        // Leaves empty space to the right of the last point, a fifth of the index span. Example:
        // 101 points give count 100, so the axis ends at 120.
        val count = chartData.size - 1
        chartView.xAxis.axisMaximum = count.toFloat() + count.toFloat() / 5

        // The combined data is built only on the first call; later calls reuse it, because the
        // data sets it holds were updated in place above.
        if (chartView.data == null) {
            val combinedData = CombinedData()
            combinedData.setData(LineData(lineDataSet))
            barDataSet?.let {
                val barData = BarData(it)
                barData.barWidth = 0.8f
                combinedData.setData(barData)
            }
            chartView.data = combinedData
        }

        // Clears the current highlight and notifies the listener
        chartView.highlightValue(null, true)

        (chartView.data as CombinedData).notifyDataChanged()
        chartView.notifyDataSetChanged()
        chartView.invalidate()
        // Animates only on the first load and after a symbol change, so reloads caused by a range
        // change redraw without the sweep.
        if (shouldAnimateChart) {
            chartView.animateX(450, Easing.EasingOption.EaseOutQuad)
            shouldAnimateChart = false
        }
    }

    /**
     * Each adapter gets its own live result set; onAlertsChanged then adjusts the section's
     * visibility.
     */
    override fun showPriceAlerts(activeAlerts: RealmResults<PriceAlert>, shownAlerts: RealmResults<PriceAlert>) {
        activeAlertAdapter.updateAlerts(activeAlerts)
        shownAlertAdapter.updateAlerts(shownAlerts)
    }

    /**
     * Rebuilds the preview from scratch with at most the first three items, each marked read when
     * its id is in the stored read set.
     */
    override fun showNews(news: RealmResults<NewsItem>) {
        layoutNewsPreview.removeAllViews()
        news.take(3).forEach { newsItem ->
            val newsItemView = NewsItemView(this, this)
            newsItemView.setNewsItem(newsItem)
            val isRead = myPreferences.getReadNews().contains(newsItem.id.orEmpty())
            newsItemView.setRead(isRead)
            layoutNewsPreview.addView(newsItemView)
        }
    }

    /**
     * Fills the header and stats from the coin, then passes the name to an open news or markets
     * sheet so the sheet title matches.
     */
    @SuppressLint("SetTextI18n")
    override fun showCoin(cmcCoin: CmcCoin) {
        tvTitle.text = cmcCoin.name
        tvSubtitle.text = cmcCoin.symbol
        tvAlertsEmpty.text = getString(R.string.text_alerts_empty, cmcCoin.name ?: "")

        // The currency sign is hidden when the coin has no fiat price, but the price texts are
        // still set from the null value.
        tvPriceCurrencySymbol.setVisible(cmcCoin.priceCurrency != null)
        tvPriceCurrencySymbol.text = Currency.getSymbol(myPreferences.getCurrency())
        tvPriceInteger.text = PriceFormatUtils.formatSpannedPrice(cmcCoin.priceCurrency)
        tvPriceFractional.text = PriceFormatUtils.formatFractionalPart(cmcCoin.priceCurrency)
        // Coin id 1 gets no BTC price view; INVISIBLE keeps its layout space.
        tvPriceBtc.visibility = if (cmcCoin.id != 1L) View.VISIBLE else View.INVISIBLE
        tvPriceBtc.text = PriceFormatUtils.formatCryptoAmount(cmcCoin.priceBtc)

        val rank = if (cmcCoin.rank != null) "#${cmcCoin.rank}" else "—"
        tvRank.text = rank
        tvMarketCap.text = PriceFormatUtils.formatPricePrefixed(cmcCoin.marketCapCurrency, myPreferences.getCurrency())
        tvVolume24.text = PriceFormatUtils.formatPricePrefixed(cmcCoin.volume24hCurrency, myPreferences.getCurrency())
        tvTotalSupply.text = PriceFormatUtils.formatPriceSuffixed(cmcCoin.totalSupply, cmcCoin.symbol
                ?: "")
        // Circulating supply is shown only when it differs from total supply; two null values
        // count as equal and hide the row.
        val showCirculatingSupply = cmcCoin.circulatingSupply != cmcCoin.totalSupply
        layoutCirculatingSupply.setVisible(showCirculatingSupply)
        if (showCirculatingSupply) {
            tvCirculatingSupply.text = PriceFormatUtils.formatPriceSuffixed(cmcCoin.circulatingSupply,
                    cmcCoin.symbol ?: "")
        }
        val coinNewsSheetView = bottomSheetView.contentView as? CoinNewsSheetView
        coinNewsSheetView?.setCoinName(cmcCoin.name)

        val coinMarketsSheetView = bottomSheetView.contentView as? CoinMarketsSheetView
        coinMarketsSheetView?.setCoinName(cmcCoin.name)
    }

    /**
     * Shows the links block when at least one URL is non-empty, and shows each link row only for
     * its own non-empty URL.
     */
    override fun showSocialInfo(socialInfo: CoinSocialInfo) {
        val isSocialVisible = !socialInfo.websiteUrl.isNullOrEmpty() ||
                !socialInfo.redditUrl.isNullOrEmpty() ||
                !socialInfo.twitterUrl.isNullOrEmpty() ||
                !socialInfo.facebookUrl.isNullOrEmpty()
        layoutSocialLinks.setVisible(isSocialVisible)

        layoutLinkWeb.setVisible(!socialInfo.websiteUrl.isNullOrEmpty())
        // The click listeners check for an empty URL again, so a hidden row cannot open an empty
        // link.
        layoutLinkWeb.setOnClickListener { socialInfo.websiteUrl?.takeIf { it.isNotEmpty() }?.let { openLink(it, "Website") } }
        layoutLinkReddit.setVisible(!socialInfo.redditUrl.isNullOrEmpty())
        layoutLinkReddit.setOnClickListener { socialInfo.redditUrl?.takeIf { it.isNotEmpty() }?.let { openLink(it, "Reddit") } }
        layoutLinkTwitter.setVisible(!socialInfo.twitterUrl.isNullOrEmpty())
        layoutLinkTwitter.setOnClickListener { socialInfo.twitterUrl?.takeIf { it.isNotEmpty() }?.let { openLink(it, "Twitter") } }
        layoutLinkFacebook.setVisible(!socialInfo.facebookUrl.isNullOrEmpty())
        layoutLinkFacebook.setOnClickListener { socialInfo.facebookUrl?.takeIf { it.isNotEmpty() }?.let { openLink(it, "Facebook") } }
    }

    /**
     * Replaces the preview with the top five markets, while the "show more" label gives the full
     * count. The list is stored for the markets sheet and passed to it if it is open.
     */
    override fun showMarkets(markets: List<CoinMarketItem>) {
        layoutMarketsError.setVisible(false)
        layoutMarketsContent.setVisible(true)

        // Example: 42 markets give a label with 42, while the preview shows rows 1 to 5.
        tvMarketsShowMore.text = resources.getString(R.string.label_show_more_markets, markets.size)
        layoutMarketsPreview.removeAllViews()
        markets.take(5).forEach { market ->
            val item = LayoutInflater.from(this)
                    .inflate(R.layout.row_coin_market, layoutMarketsPreview, false)
            item.findViewById<TextView>(R.id.tvCoinMarketRank).text = market.rank.toString()
            item.findViewById<TextView>(R.id.tvCoinMarketExchange).text = market.exchange
            item.findViewById<TextView>(R.id.tvCoinMarketPair).text = "${market.fromSymbol}/${market.toSymbol}"
            // Volume and price use Currency.defaultCode because the market data holds USD values,
            // whatever the preferred currency is.
            item.findViewById<TextView>(R.id.tvCoinMarketVolume).text = PriceFormatUtils.formatPriceForDisplay(this, market.volume24hUsd?.toFloat()
                    ?: 0f, Currency.defaultCode, true)
            item.findViewById<TextView>(R.id.tvCoinMarketPrice).text = PriceFormatUtils.formatCurrencyValue(market.priceUsd, Currency.defaultCode,
                    true, true)
            item.findViewById<TextView>(R.id.tvCoinMarketVolumePercent).text = PriceFormatUtils.formatPercent(market.volume24hPercent?.toFloat(),
                    false)
            layoutMarketsPreview.addView(item)
        }
        this.markets = markets

        val coinMarketsSheetView = bottomSheetView.contentView as? CoinMarketsSheetView
        coinMarketsSheetView?.setMarkets(this.markets)
    }

    override fun onAlertClick(alertId: String, coinCmcId: Long, active: Boolean) {
    }

    /**
     * A long press gives a menu: clone opens NewAlertActivity with the alert id, and delete asks
     * for confirmation before sending the id to the presenter.
     */
    override fun onAlertLongClick(alertId: String, alertTitle: String?) {
        Vibrator.vibrate(this)
        DialogManager.buildAlertMenuDialog(this, alertId, alertTitle,
                { id -> startNewAlert(id) },
                { id ->
                    DialogManager.buildDeleteAlertDialog(this, alertTitle, id) { deleteId ->
                        Analytics.Alerts.trackDeleteAlert(CoinActivity::class.java.simpleName)
                        presenter.deleteAlertSubject.onNext(deleteId)
                    }.show()
                })
                .show()
    }

    /**
     * Runs after either adapter's content changes. The synthetic view lookup gives null once the
     * layout is gone, and the method returns in that case.
     */
    override fun onAlertsChanged(empty: Boolean, tag: String) {
        if (coordinatorCoin == null) return

        val isActiveAlerts = tag == "alert_adapter_active"
        val isShownAlerts = tag == "alert_adapter_shown"

        if (isActiveAlerts) {
            recyclerViewActiveAlerts.setVisible(!empty)
        } else if (isShownAlerts) {
            recyclerViewShownAlerts.setVisible(!empty)
        }

        // Shows the empty state only when both lists are empty, based on the counts of both
        // adapters and not on the empty flag passed in.
        val alertsEmpty = activeAlertAdapter.itemCount == 0 && shownAlertAdapter.itemCount == 0
        layoutCoinAlertsContent.setVisible(!alertsEmpty)
        layoutCoinAlertsEmpty.setVisible(alertsEmpty)
    }

    override fun onAlertShown(alertId: String) {
    }

    /**
     * Hands the tap to the presenter as a triple of id, url and content; the presenter decides how
     * to open it.
     */
    override fun onNewsClick(id: String, url: String, content: String?) {
        presenter.newsActionSubject.onNext(Triple(id, url, content))
    }

    /**
     * While loading, the error and content views are hidden; when loading ends, only the loader is
     * hidden and showNewsContent or showNewsError picks what appears.
     */
    override fun setNewsLoading(isLoading: Boolean) {
        layoutNewsLoading.setVisible(isLoading)
        if (isLoading) {
            layoutNewsError.setVisible(false)
            layoutNewsContent.setVisible(false)
        }
    }

    /**
     * Updates the read state of the preview rows that are NewsItemView, skipping any other child,
     * and sends the set to an open news sheet.
     */
    override fun showReadNews(readNews: Set<String>) {
        for (i in 0..layoutNewsPreview.childCount) {
            val newsItemView = layoutNewsPreview.getChildAt(i) as? NewsItemView ?: continue
            newsItemView.setRead(readNews.contains(newsItemView.newsId.orEmpty()))
        }

        (bottomSheetView.contentView as? CoinNewsSheetView)?.setReadNews(HashSet(readNews))
    }

    /**
     * Works like setNewsLoading but for the markets section; showMarkets or showError decides what
     * follows.
     */
    override fun setRefreshing(isLoading: Boolean) {
        layoutMarketsLoading.setVisible(isLoading)
        if (isLoading) {
            layoutMarketsError.setVisible(false)
            layoutMarketsContent.setVisible(false)
        }
    }

    /**
     * While the banner data is enabled, the Nexo banner replaces the share icon. Otherwise the
     * share icon comes back.
     */
    override fun showAdsBanner(adsBannerData: AdsBannerData?) {
        if (adsBannerData != null && adsBannerData.enabled == true) {
            nexoCampaignId = adsBannerData.campaignId

            // Counts a view only on the change from hidden to visible, so repeated data does not
            // count twice.
            if (!layoutAdsNexo.isVisible()) {
                ivShareScreenshot.setVisible(false)
                layoutAdsNexo.setVisible(true)

                Analytics.AdsBanner.trackAdsBannerView("Coin Nexo", adsBannerData.campaignId)
            }

            // Bound again on every call so a click uses the latest campaign id and link.
            layoutAdsNexo.setOnClickListener {
                Analytics.AdsBanner.trackAdsBannerClick("Coin Nexo", adsBannerData.campaignId)
                WebUtils.openCustomTab(this, adsBannerData.link)
            }
        } else {
            nexoCampaignId = null
            ivShareScreenshot.setVisible(true)
            layoutAdsNexo.setVisible(false)
        }
    }

    /**
     * Shows, updates or hides the footer banner from the data, unless the user has already closed
     * it.
     */
    override fun showFooterAdsBanner(adsBannerData: AdsBannerData?) {
        if (adsBannerDismissed) return

        if (adsBannerData != null && adsBannerData.enabled == true) {
            if (!adsBannerView.isVisible()) {
                adsBannerView.setVisible(true)

                Analytics.AdsBanner.trackAdsBannerView("Coin", adsBannerData.campaignId)
            }

            adsBannerView.bind(adsBannerData)
        } else {
            adsBannerView.setVisible(false)
        }
    }

    /**
     * Ignores calls that match the current visibility. Showing fades the overlay in over 200ms
     * after a 300ms delay. Hiding fades it out over 150ms, then hides it and restores alpha to 1
     * for the next show.
     */
    override fun setChartLoading(loading: Boolean) {
        if (layoutMarketCapLoading.isVisible() == loading) return

        if (loading) {
            layoutMarketCapLoading.alpha = 0f
            layoutMarketCapLoading.setVisible(loading)
            layoutMarketCapLoading
                    .animate()
                    .alpha(1f)
                    .setDuration(200L)
                    .setStartDelay(300L)
                    .start()
        } else {
            layoutMarketCapLoading
                    .animate()
                    .alpha(0f)
                    .setDuration(150L)
                    .withEndAction {
                        layoutMarketCapLoading.setVisible(false)
                        layoutMarketCapLoading.alpha = 1f
                    }
                    .start()
        }
    }

    override fun onBannerClicked(adsId: String, url: String) {
        Analytics.AdsBanner.trackAdsBannerClick("Coin", adsId)
        WebUtils.openCustomTab(this, url)
    }

    override fun onBannerClosed(adsId: String) {
        // Handles only a visible banner, so a repeated close does not count twice.
        if (adsBannerView.isVisible()) {
            adsBannerDismissed = true
            adsBannerView.setVisible(false)

            Analytics.AdsBanner.trackAdsBannerClose("Coin", adsId)
        }
    }

    override fun openNews(url: String) {
        WebUtils.openCustomTab(this, url)
    }

    override fun showNewsContent() {
        layoutNewsError.setVisible(false)
        layoutNewsContent.setVisible(true)
    }

    override fun showNewsError() {
        layoutNewsError.setVisible(true)
        layoutNewsContent.setVisible(false)
    }

    override fun showError() {
        layoutMarketsContent.setVisible(false)
        layoutMarketsError.setVisible(true)
    }

    override fun showChartError() {
        ToastHelper.makeToastFromResource(this, R.string.toast_chart_refresh, Toast.LENGTH_SHORT).show()
    }

    override fun showNoChartData() {
        setNoDataVisible(true)
        chartView.setVisible(false)
        layoutCoinAlerts.setVisible(false)
    }

    /**
     * Back first closes an open bottom sheet, and leaves the screen only when no sheet is shown.
     */
    override fun onBackPressed() {
        if (bottomSheetView.isVisible()) {
            bottomSheetView.hide()
        } else {
            super.onBackPressed()
        }
    }

    override fun hideBottomSheet() {
        if (bottomSheetView.isVisible()) {
            bottomSheetView.hide()
        }
    }

    /**
     * Attached to each chart entry with the time and volume of that point.
     */
    private data class EntryData(val time: Long, val volume: Float)
}
