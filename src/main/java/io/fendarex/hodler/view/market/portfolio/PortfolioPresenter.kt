/*
 * Drives the portfolio screen by turning the selected portfolio id and the chart range into
 * reactive streams whose results go to an IPortfolioView. The selected id comes from preferences
 * into selectedPortfolioIdRelay, and from it come the portfolio, its assets, their prices, the
 * total value, the pie chart, the per-coin charts and the portfolio chart. The repositories must
 * be injected in init before the stream properties below it are built, because those initializers
 * call the repositories. Nothing is subscribed until started() runs with an attached view.
 * Per-coin chart subscriptions live in chartDisposables, which the subscribe and unsubscribe
 * streams share and detachView empties.
 */
package io.fendarex.hodler.view.market.portfolio

import com.jakewharton.rxrelay2.BehaviorRelay
import com.jakewharton.rxrelay2.PublishRelay
import io.fendarex.hodler.HodlerApp
import io.fendarex.hodler.R
import io.fendarex.hodler.data.ChartRepository
import io.fendarex.hodler.data.CoinPriceRepository
import io.fendarex.hodler.data.CoinPriceValidator
import io.fendarex.hodler.data.MyPreferences
import io.fendarex.hodler.data.NewPortfolioChartResult
import io.fendarex.hodler.data.PortfolioRepository
import io.fendarex.hodler.data.models.chart.ChartID
import io.fendarex.hodler.data.models.portfolio.Asset
import io.fendarex.hodler.data.models.portfolio.AssetWithPrice
import io.fendarex.hodler.data.models.portfolio.Portfolio
import io.fendarex.hodler.data.models.price.CoinPrice
import io.fendarex.hodler.data.models.price.CoinPriceID
import io.fendarex.hodler.data.models.price.CoinPricesResult
import io.fendarex.hodler.extensions.plusAssign
import io.fendarex.hodler.extensions.pushValue
import io.fendarex.hodler.utils.Optional
import io.fendarex.hodler.utils.Result
import io.fendarex.hodler.utils.analytics.Analytics
import io.fendarex.hodler.view.base.mvp.MvpPresenter
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.BiFunction
import io.reactivex.schedulers.Schedulers
import timber.log.Timber
import java.util.concurrent.TimeUnit
import javax.inject.Inject

/**
 * defaultRange seeds chartRangeRelay so that range-dependent streams can emit at once, and
 * toCurrency goes into every price and chart id built here for the presenter's whole life.
 */
class PortfolioPresenter(defaultRange: String, toCurrency: String) : MvpPresenter<IPortfolioView>() {

    @Inject
    lateinit var portfolioRepository: PortfolioRepository

    @Inject
    lateinit var chartRepository: ChartRepository

    @Inject
    lateinit var coinPriceRepository: CoinPriceRepository

    @Inject
    lateinit var myPreferences: MyPreferences

    val currency: String = toCurrency

    /**
     * Holds one live coin-chart subscription per ChartID; its keys are read by both diff streams
     * below to decide which charts to start and which to stop.
     */
    private val chartDisposables: MutableMap<ChartID, Disposable> = HashMap()
    /**
     * As a BehaviorRelay it replays the latest range to each new subscriber, so combineLatest gets
     * a range as soon as assets arrive.
     */
    val chartRangeRelay = BehaviorRelay.create<String>().apply { pushValue(defaultRange) }
    /**
     * Starts with no value, so every stream built on it stays silent until the preferences
     * observer in started() pushes an id.
     */
    private val selectedPortfolioIdRelay = BehaviorRelay.create<Optional<String>>()

    val deleteAssetAction = PublishRelay.create<String>()
    val openCoinAction = PublishRelay.create<Long>()
    val createPortfolioAction = PublishRelay.create<String>()
    val typeRangeClicksRelay = PublishRelay.create<Any>()

    /**
     * Builds one ChartID per asset for the fixed currency and the given range, and keeps an absent
     * asset list absent; for assets BTC and ETH with range "1d" it yields two ids that differ only
     * in coin.
     */
    private val chartIdsFunction = BiFunction { oAssets: Optional<List<Asset>>,
                                                range: String ->
        if (oAssets.isPresent) Optional.of(oAssets.get().createChartIds(currency, range))
        else Optional.empty()
    }

    private val pairFunction = BiFunction { oAssets: Optional<List<Asset>>,
                                            oCharts: Optional<List<ChartID>> -> oAssets to oCharts }

    /**
     * Pairs each asset with the price whose CoinPriceID matches, or with null when none matches,
     * then sorts by assetValue from largest down, with null values placed last.
     */
    private val assetsWithPriceFunction = BiFunction { oAssets: Optional<List<Asset>> , prices: List<CoinPrice> ->
        when {
            oAssets.isEmpty -> Optional.empty()
            else -> Optional.of(oAssets.getValueOrNull()
                ?.map { asset -> AssetWithPrice(asset, prices.find { asset.getCoinPriceId(currency) == it.coinPriceID() }) }
                ?.sortedByDescending(AssetWithPrice::assetValue))
        }
    }

    /**
     * Kotlin runs property initializers and init blocks in declaration order, so reading a
     * lateinit repository above this block would throw UninitializedPropertyAccessException.
     */
    init {
        // repositories below are needed by the following observables
        HodlerApp.appComponent.injectPortfolioPresenter(this)
    }

    private val allPortfoliosObservable = portfolioRepository.observePortfolios()

    /**
     * distinctUntilChanged ignores repeats of the same id, and switchMap drops the previous
     * portfolio subscription whenever the id changes.
     */
    private val selectedPortfolioObservable = selectedPortfolioIdRelay
        .distinctUntilChanged()
        .switchMap { oId ->
            if (oId.isPresent) portfolioRepository.observePortfolio(oId.get())
            else Observable.just(Optional.empty<Portfolio>())
        }

    /**
     * Each downstream subscriber to this chain starts its own observeAssets subscription, because
     * the chain is not shared.
     */
    private val assetsObservable = selectedPortfolioIdRelay
        .distinctUntilChanged()
        .switchMap { oId ->
            if (oId.isPresent) portfolioRepository.observeAssets(oId.get()).map { list -> Optional.of(list) }
            else Observable.just(Optional.empty<List<Asset>>())
        }

    // true if asset size == 0
    private val portfolioEmptyObservable = assetsObservable
        .filter { it.isPresent }
        .map { it.get() }
        .map { assets -> assets.size == 0 }

    /**
     * Re-evaluated on every asset list or range change; the comparator drops an emission whose ID
     * list equals the previous one, for example after an amount edit that keeps the same coins.
     */
    private val assetsChartIdsObservable = Observable.combineLatest(assetsObservable, chartRangeRelay, chartIdsFunction)
        .distinctUntilChanged(::optionalListComparator)

    /**
     * Subtracting the map keys at emission time leaves only IDs with no live subscription: for IDs
     * {BTC-1d, ETH-1d} while BTC-1d is held, it emits {ETH-1d}. The result is a set, so duplicate
     * coins collapse.
     */
    private val assetChartIdsToSubscribeObservable = assetsChartIdsObservable
        .filter { it.isPresent && it.get().isNotEmpty() }
        .map { it.get().toList() }
        .map { chartIds -> chartIds.subtract(chartDisposables.keys) }

    // clears all no longer required charts
    private val assetChartIdsToUnsubscribeObservable = assetsChartIdsObservable
        .map { oChartIds ->
            val list = oChartIds.getValueOrNull()?.toList().orEmpty()
            // charts that needs to be unsubscribed
            chartDisposables.keys.subtract(list)
        }

    /**
     * switchMap cancels the running portfolio chart request whenever assets or chart IDs change,
     * and emits Empty while either one is absent.
     */
    private val portfolioChartObservable = Observable.combineLatest(assetsObservable, assetsChartIdsObservable, pairFunction)
        .switchMap { (oAssets, oCharts) ->
            if (oAssets.isPresent && oCharts.isPresent)
                chartRepository.observePortfolioChart(oAssets.get(), oCharts.get())
            else Observable.just(NewPortfolioChartResult.Empty)
        }

    /**
     * Three cases: no selection gives an absent value, an empty list gives a present empty list
     * without asking for prices, and otherwise one price query covers the unique coins.
     */
    private val assetsWithPriceObservable = assetsObservable
        .switchMap { oAssets ->
            oAssets.getValueOrNull().let { assets ->
                when {
                    assets == null -> Observable.just(Optional.empty())
                    // Non-success price results are filtered out, so the last shown assets stay
                    // until a successful result arrives.
                    assets.isNotEmpty() -> assets.createPortfolioAssetsCoinPriceIds(currency)
                        .let(coinPriceRepository::coinPricesObservable)
                        .filter { it is CoinPricesResult.Success }
                        .map { (it as CoinPricesResult.Success).prices }
                        .map { assetsWithPriceFunction.apply(oAssets, it) }
                    else -> Observable.just(Optional.of(emptyList()))
                }
            }
        }

    /**
     * Maps to the total value, or to absent when no portfolio is selected; distinctUntilChanged
     * keeps an unchanged total from reaching the view again.
     */
    private val portfolioValueObservable = assetsWithPriceObservable
        .map { oAssets ->
            val assets = oAssets.getValueOrNull()
            if (assets != null) Optional.of(calculateTotalValue(assets))
            else Optional.empty()
        }
        .distinctUntilChanged()

    /**
     * Slices are built on the computation scheduler and then moved back to the main thread, where
     * the view is updated.
     */
    private val portfolioPieChartObservable: Observable<Optional<PortfolioPieChart>> = assetsWithPriceObservable
        .observeOn(Schedulers.computation())
        .map { oAssets ->
            if (oAssets.isPresent) {
                val assets = oAssets.get()
                val assetSlices = assets.assignCoinColors(COLORS)
                val chart = PortfolioPieChart(assets, assetSlices)
                Optional.of(chart)
            } else Optional.empty()
        }
        .distinctUntilChanged()
        .observeOn(AndroidSchedulers.mainThread())

    override fun onViewAttached(firstTime: Boolean) {}

    override fun destroy(retainInstance: Boolean) {}

    /**
     * Disposes and forgets every coin-chart subscription, so on the next started() the subscribe
     * diff finds no keys and starts all current IDs again.
     */
    override fun detachView() {
        super.detachView()

        chartDisposables.forEach { it.value.dispose() }
        chartDisposables.clear()
    }

    /**
     * Analytics is tracked even when no view is attached, because the attach check comes after it.
     */
    fun started() {
        Analytics.General.trackViewPortfolio()

        if (!isViewAttached()) return
        // A resume without a stop runs this again, so the earlier subscriptions go first.
        disposables.clear()

        // throttleFirst passes the first click in each 250 ms window and drops the rest.
        disposables += typeRangeClicksRelay
            .throttleFirst(250, TimeUnit.MILLISECONDS)
            .subscribe(view::onTypeSelected)

        // debounce waits for 100 ms of quiet, then throttleFirst drops further taps within 500 ms;
        // debounce emits off the main thread, which is why observeOn is needed before the view
        // call.
        disposables += openCoinAction
            .debounce(100, TimeUnit.MILLISECONDS)
            .throttleFirst(500, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(view::onAssetClick)

        // Each id is handed straight to the repository on the thread that pushed it.
        disposables += deleteAssetAction.subscribe(portfolioRepository::deleteAsset)

        // The new id is written to preferences, and the selection observer at the end of started()
        // then makes the new portfolio the selected one.
        disposables += createPortfolioAction
            .flatMapSingle {
                Analytics.Portfolio.trackCreatePortfolio()
                return@flatMapSingle portfolioRepository.createPortfolio(it)
            }
            .subscribe { id -> myPreferences.setSelectedPortfolioId(id) }

        disposables += allPortfoliosObservable.subscribe(view::showPortfolios)

        disposables += portfolioEmptyObservable.subscribe { view.setEmptyVisible(it) }

        // An absent portfolio, meaning no selection, shows the no-portfolios state.
        disposables += selectedPortfolioObservable.subscribe { oPortfolio ->
            if (oPortfolio.isPresent) {
                oPortfolio.get().let(view::showPortfolio)
            } else {
                view.showNoPortfolios()
            }
        }

        disposables += portfolioValueObservable
            .subscribe { view.showTotalValue(it.getValueOrNull()) }

        // Colors are assigned here by the same procedure the pie chart stream uses on its own
        // sorted list, so a coin keeps the same color in both when the orders match.
        disposables += assetsWithPriceObservable.subscribe { oAssets ->
            if (oAssets.isPresent) {
                val assets = oAssets.get()
                val colorsMap = assets.assignCoinColors(COLORS)
                view.showAssets(assets, colorsMap)
            } else {
                view.showAssets(null, null)
            }
        }

        // Because the relay replays its value, refreshAssets also runs once right after
        // subscribing, not only on range changes.
        disposables += chartRangeRelay.subscribe { view.refreshAssets() }

        // flatMapIterable splits each set into single IDs; each ID gets its own subscription
        // stored in the map, and only Success results reach the view.
        disposables += assetChartIdsToSubscribeObservable
            .flatMapIterable { x -> x }
            .subscribe { newChartId ->
                chartDisposables[newChartId] = chartRepository.coinChartObservable(newChartId)
                    .subscribe {
                        when (it) {
                            is Result.Success -> {
                                val chart = it.data
                                view.showChart(chart.cmcCoinId, chart)
                            }
                            else -> {}
                        }
                    }
            }

        // Disposing and then removing frees the key, so the same ID is subscribed again if it
        // reappears later.
        disposables += assetChartIdsToUnsubscribeObservable
            .subscribe { unsubscribeChartList ->
                unsubscribeChartList.forEach { id ->
                    chartDisposables[id]?.dispose()
                    chartDisposables.remove(id)
                }
            }

        // Runs on the first id and on every later change of id, clearing the old chart before new
        // data arrives.
        disposables += selectedPortfolioIdRelay
            .distinctUntilChanged()
            .subscribe { view.hideChart() }

        // The 150 ms debounce collapses fast runs of Loading and Success into the last result of
        // the quiet period.
        disposables += portfolioChartObservable
            .debounce(150, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                when (it) {
                    is NewPortfolioChartResult.Success -> {
                        view.setRefreshing(false)
                        view.showPortfolioChart(it.chart)
                    }
                    is NewPortfolioChartResult.Loading -> view.setRefreshing(true)
                    is NewPortfolioChartResult.Empty -> {
                        view.setRefreshing(false)
                        view.showEmptyChart()
                    }
                }
            }

        disposables += portfolioPieChartObservable.subscribe { view.showPieChart(it.getValueOrNull()) }

        // With no selection but existing portfolios, the first one is written back to preferences,
        // which should emit again with a present id. The relay is set to empty only when no
        // portfolio exists, which leads to showNoPortfolios.
        disposables += myPreferences.observeSelectedPortfolioId()
            .distinctUntilChanged()
            .subscribe({
                when {
                    it.isPresent -> selectedPortfolioIdRelay.accept(it)
                    else -> {
                        val newPortfolios = portfolioRepository.getPortfolios()
                        if (newPortfolios.isNotEmpty()) {
                            myPreferences.setSelectedPortfolioId(newPortfolios.firstOrNull()?.id)
                        } else {
                            selectedPortfolioIdRelay.accept(Optional.empty())
                        }
                    }
                }
            }, this::logDebugError)
    }

    /**
     * Selection is changed only through preferences; the relay follows through the observer set up
     * in started().
     */
    fun setSelectedPortfolio(portfolioId: String) {
        myPreferences.setSelectedPortfolioId(portfolioId)
    }

    /**
     * When the selected portfolio is deleted, another id is chosen first, or null when it is the
     * only portfolio, so the selection never points at the removed portfolio.
     */
    fun deletePortfolio(portfolioId: String) {
        if (myPreferences.getSelectedPortfolioId() == portfolioId) {
            val portfolios = portfolioRepository.getPortfolios()
            myPreferences.setSelectedPortfolioId(portfolios
                .map(Portfolio::id)
                .firstOrNull { it != portfolioId })
        }

        portfolioRepository.deletePortfolio(portfolioId)
    }

    /**
     * Any missing or stale price makes the total null, and null then stays null for the rest of
     * the fold; a priced asset with a null value is skipped. For example, values 100 and 50 with
     * fresh prices give 150.0, and an empty list gives 0.0.
     */
    private fun calculateTotalValue(list: List<AssetWithPrice>) =
        list.fold<AssetWithPrice, Double?>(0.0) { acc: Double?, assetWithPrice ->
            when {
                acc == null || assetWithPrice.coinPrice == null
                    || CoinPriceValidator.isStale(assetWithPrice.coinPrice) -> null
                assetWithPrice.assetValue == null -> acc
                else -> acc + assetWithPrice.assetValue!!
            }
        }

    /**
     * Two IDs lists count as equal when both are present with equal contents, or when both are
     * absent.
     */
    private fun optionalListComparator(o1: Optional<List<ChartID>>, o2: Optional<List<ChartID>>) =
        when {
            o1.isPresent && o2.isPresent -> o1.get() == o2.get()
            o1.isEmpty && o2.isEmpty -> true
            else -> false
        }

    /**
     * The HashSet drops repeated coins, so each coin is asked for once; the order of the result is
     * not defined.
     */
    private fun Collection<Asset>.createPortfolioAssetsCoinPriceIds(currency: String): List<CoinPriceID> {
        val uniqueCoinPriceIdSet = HashSet<CoinPriceID>()
        for (asset in this) {
            uniqueCoinPriceIdSet.add(CoinPriceID(asset.cmcCoinId, asset.coinSymbol, currency))
        }
        return uniqueCoinPriceIdSet.toList()
    }

    private fun Collection<Asset>.createChartIds(currency: String, range: String) =
        map { ChartID(it.cmcCoinId, it.coinSymbol, currency, range) }

    /**
     * Colors go to coins in the order each coin first appears in the list, because toSet keeps
     * insertion order; with ten colors, the eleventh coin gets the first color again.
     */
    private fun List<AssetWithPrice>.assignCoinColors(colors: List<Int>): Map<Long, Int> {
        val coinColors = HashMap<Long, Int>()
        var colorIndex = 0
        // colors start over once all of them are used
        for (coinId in asSequence().map { it.asset.cmcCoinId }.toSet()) {
            coinColors[coinId] = colors[colorIndex]
            colorIndex++
            colorIndex %= colors.size
        }
        return coinColors
    }

    /**
     * Errors from the preferences stream end up here and are only logged.
     */
    private fun logDebugError(e: Throwable) {
        Timber.e(e)
    }

    companion object {
        /**
         * Holds color resource ids, handed out in this order by assignCoinColors.
         */
        private val COLORS = arrayListOf(
            R.color.orange,
            R.color.purple,
            R.color.green,
            R.color.blue_light,
            R.color.red,
            R.color.blue,
            R.color.grey_medium,
            R.color.chart_purple,
            R.color.yellow,
            R.color.accent
        )
    }

}
