/*
 * Builds price charts for single coins and for a whole portfolio, using charts stored in Realm and
 * refreshing them from the CryptoCompare API. For each chart id, coinChartObservable merges the
 * stored chart with a relay of loading states. When the stored chart is missing or stale, it
 * starts a fetch. fetchChart saves complete responses to Realm, and requestCoinChart ignores the
 * fetched value, so new data reaches callers only through the stored-chart query.
 * observePortfolioChart combines the per-coin streams and sums the entries weighted by each
 * asset's amount.
 */
package io.fendarex.hodler.data

import com.jakewharton.rxrelay2.BehaviorRelay
import io.fendarex.hodler.data.models.chart.Chart
import io.fendarex.hodler.data.models.chart.ChartEntry
import io.fendarex.hodler.data.models.chart.ChartID
import io.fendarex.hodler.data.models.portfolio.Asset
import io.fendarex.hodler.extensions.applySchedulers
import io.fendarex.hodler.extensions.asFirstOptionalObjectCopyObservable
import io.fendarex.hodler.extensions.retryWithDelay
import io.fendarex.hodler.extensions.toRealmList
import io.fendarex.hodler.network.cryptocompare.CryptoCompareApi
import io.fendarex.hodler.network.cryptocompare.CryptoCompareResponse
import io.fendarex.hodler.utils.Logs
import io.fendarex.hodler.utils.Optional
import io.fendarex.hodler.utils.Result
import io.fendarex.hodler.view.market.portfolio.PortfolioChart
import io.fendarex.hodler.view.market.portfolio.PortfolioChartEntry
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Function
import io.reactivex.functions.Predicate
import io.realm.Realm
import timber.log.Timber
import javax.inject.Inject

class ChartRepository {

    @Inject
    lateinit var cryptoCompareApi: CryptoCompareApi

    @Inject
    lateinit var myPreferences: MyPreferences

    /**
     * Holds one relay per chart id, carrying the Loading(true/false) states that requestCoinChart
     * pushes. It is created lazily in coinChartObservable and removed when that stream is
     * disposed.
     */
    private val relays = HashMap<ChartID, BehaviorRelay<Result<Chart, String>>>()
    /**
     * Holds the in-flight fetch for each chart id. An entry here blocks duplicate requests until
     * the fetch finishes or the stream is disposed.
     */
    private val disposables = HashMap<ChartID, Disposable>()

    fun observePortfolioChart(assets: List<Asset>,
                              chartIds: List<ChartID>): Observable<NewPortfolioChartResult> {
        // Any result that is not Success, such as the zipper's Loading, becomes Loading. A Success
        // becomes Empty when createPortfolioChart returns null.
        return coinChartsObservable(chartIds)
                .map { result ->
                    when (result) {
                        is Result.Success -> {
                            val chart = createPortfolioChart(assets, result.data)
                            if (chart != null) {
                                NewPortfolioChartResult.Success(chart)
                            } else {
                                NewPortfolioChartResult.Empty
                            }
                        }
                        else -> NewPortfolioChartResult.Loading
                    }
                }
    }

    /**
     * Emits the network response whether or not it was stored. Null data, or data that fails
     * ChartValidator.isComplete for the id's range, is passed on but not written to Realm.
     */
    fun fetchChart(chartId: ChartID): Single<CryptoCompareResponse<List<ChartEntry>>> {
        return requestChartData(chartId).applySchedulers().flatMap { response ->
            Single.create<CryptoCompareResponse<List<ChartEntry>>> { emitter ->
                val realm = Realm.getDefaultInstance()
                // The write runs on Realm's background thread. The success and error callbacks
                // then complete the Single.
                val task = realm.executeTransactionAsync({ realm ->
                    val data = response.data
                    if (data != null && ChartValidator.isComplete(data, chartId.range)) {
                        val chart = Chart(chartId, data.toRealmList())
                        realm.insertOrUpdate(chart)
                    }
                }, {
                    // The Single may already be disposed when the transaction finishes, so it
                    // emits only while still subscribed.
                    if (!emitter.isDisposed) {
                        emitter.onSuccess(response)
                    }
                }, {
                    emitter.onError(it)
                })
                // Disposing the Single cancels the pending Realm transaction. This also runs once
                // the Single has emitted or failed, so it closes the instance on every path.
                emitter.setCancellable {
                    if (!task.isCancelled) {
                        task.cancel()
                    }
                    realm.close()
                }
            }
        }
    }

    /**
     * Converting to a set collapses duplicate chart ids, for example two assets with the same
     * coin.
     */
    private fun createChartIds(assets: Collection<Asset>, toSymbol: String, range: String): Set<ChartID> {
        return assets
                .map { ChartID(it.cmcCoinId, it.coinSymbol, toSymbol, range) }
                .toSet()
    }

    private fun createPortfolioChart(assets: Collection<Asset>, charts: List<Chart>): PortfolioChart? {
        validateRanges(charts)
        validateToSymbols(charts)

        // The range checks above run first, so mixed ranges or target symbols throw even when the
        // result would be empty.
        if (assets.isEmpty() || charts.isEmpty()) {
            return null
        }

        val timeRange = charts.first().range
        val toSymbol = charts.first().toSymbol

        // If two charts share an id, associateBy keeps the last one.
        val chartsMap = charts.associateBy { it.chartID() }

        val chartIds = createChartIds(assets, toSymbol, timeRange)
        // Every asset needs a loaded chart. Otherwise the portfolio is reported as Empty rather
        // than built from part of the data.
        if (!chartsMap.keys.containsAll(chartIds)) {
            return null
        }
        // One stale chart is enough to report Empty, since coinChartObservable will fetch a fresh
        // one.
        charts.forEach { chart ->
            if (ChartValidator.needsRefresh(chart)) {
                return null
            }
        }

        return createPortfolioChart(assets, chartsMap, toSymbol, timeRange)
    }

    private fun createPortfolioChart(assets: Collection<Asset>, chartsMap: Map<ChartID, Chart>,
                                     toSymbol: String, timeRange: String): PortfolioChart {
        // Entries are keyed by timestamp. countMap counts how many asset charts contributed to
        // each timestamp.
        val portfolioEntries = HashMap<Long, PortfolioChartEntry>()
        val countMap = HashMap<Long, Int>()

        assets.forEach { asset ->
            val chartId = asset.getChartId(toSymbol, timeRange)
            chartsMap[chartId]?.entries?.forEach { entry ->
                val time = entry.time!!

                if (!portfolioEntries.containsKey(time)) {
                    portfolioEntries[time] = PortfolioChartEntry(time)
                }

                // Passes the asset amount and this entry's open, close, low and high prices into
                // the entry for this timestamp.
                portfolioEntries[time]!!.accumulate(asset.amount, entry.open!!, entry.close!!,
                        entry.low!!, entry.high!!)

                // For two assets, a timestamp found in both charts reaches a count of 2 and is
                // kept. One found in only one chart stays at 1 and is dropped by the filter below.
                val count = countMap[entry.time!!] ?: 0
                countMap[entry.time!!] = count + 1
            }
        }

        // Keep only the timestamps for which every asset has a chart entry.
        return PortfolioChart(timeRange, toSymbol, portfolioEntries
                .filter { (time, _) -> assets.size == countMap[time]!! }
                .values
                .sortedBy { it.time })
    }

    /**
     * Throws rather than mixing ranges, because the portfolio takes its range from the first
     * chart.
     */
    private fun validateRanges(charts: List<Chart>) {
        if (charts.isEmpty()) return

        val range = charts.first().range
        charts.forEach {
            if (it.range != range) {
                throw IllegalStateException("All charts must have the same range.")
            }
        }
    }

    private fun validateToSymbols(charts: List<Chart>) {
        if (charts.isEmpty()) return

        val toSymbol = charts.first().toSymbol
        charts.forEach {
            if (it.toSymbol != toSymbol) {
                throw IllegalStateException("All charts must have the same toSymbol.")
            }
        }
    }

    /**
     * Opens a Realm instance and queries for the chart whose stored id matches. The result is
     * handed to asFirstOptionalObjectCopyObservable.
     */
    fun observeStoredChart(chartId: ChartID): Observable<Optional<Chart>> {
        val realm = Realm.getDefaultInstance()
        return realm
                .where(Chart::class.java)
                .equalTo("id", chartId.id)
                .findAll()
                .asFirstOptionalObjectCopyObservable(realm)
    }

    /**
     * Returns a stream that emits stored charts as Success and Loading states from the relay.
     * filterFirstLoading suppresses Loading once any Success has passed.
     */
    fun coinChartObservable(chartId: ChartID): Observable<Result<Chart, String>> {
        if (!relays.containsKey(chartId)) {
            relays[chartId] = BehaviorRelay.create()
        }

        // A missing or outdated stored chart triggers a network request instead of being emitted.
        val chartObservable = observeStoredChart(chartId)
                .filter {
                    if (it.isEmpty || ChartValidator.needsRefresh(it.get())) {
                        // Calling this inside filter is a side effect. It is repeated on each
                        // missing or stale emission, but requestCoinChart returns early while a
                        // fetch for this id is running.
                        requestCoinChart(chartId)
                        return@filter false
                    } else {
                        return@filter true
                    }
                }
                .map { Result.Success<Chart, String>(it.get()) }

        return Observable.merge(relays[chartId]!!, chartObservable)
                .filter(filterFirstLoading())
                .doOnDispose {
                    relays.remove(chartId)
                    disposables[chartId]?.dispose()
                }
    }

    /**
     * The result is Loading until every id has a fresh chart, then a Success with one chart per id
     * in the order of ids.
     */
    private fun coinChartsObservable(ids: List<ChartID>): Observable<Result<List<Chart>, String>> {
        // combineLatest over no ids completes without a value, so an empty list is a Success of no
        // charts, which observePortfolioChart turns into Empty.
        return Observable.combineLatest(
                ids.map(::coinChartObservable),
                multipleChartsZipper())
                .defaultIfEmpty(Result.Success(emptyList()))
                .filter(filterFirstLoading())
    }

    private fun multipleChartsZipper(): Function<Array<Any>, Result<List<Chart>, String>> {
        return Function<Array<Any>, Result<List<Chart>, String>> {
            // combineLatest hands over untyped values, so each one is cast back to the per-chart
            // result type.
            val results = it.map { it as Result<Chart, String> }
            val hasAll = results.all { it is Result.Success }

            // For example, with three ids where two are Success and one is Loading, the combined
            // result is Loading(true).
            return@Function if (hasAll) {
                Result.Success(results.map { (it as Result.Success).data })
            } else {
                Result.Loading(true)
            }
        }
    }

    private fun requestCoinChart(chartId: ChartID) {
        if (disposables.containsKey(chartId)) return

        // Loading(true) is pushed when the fetch starts, and a failed attempt is logged before
        // retryWithDelay, which is given 5000 ms.
        val disposable = fetchChart(chartId)
                .doOnSubscribe { relays[chartId]?.accept(Result.Loading(true)) }
                .doOnError { Timber.e("fetchCoinChart error: ${it.localizedMessage}") }
                .retryWithDelay(5000L)
                .doFinally {
                    // The entry is removed when the fetch ends, so a later stale or missing chart
                    // can start a new request.
                    relays[chartId]?.accept(Result.Loading(false))
                    disposables.remove(chartId)
                }
                .subscribe({},
                        { Logs.logError(ChartRepository::class.java, "Failed to fetch chart", it) })
        disposables[chartId] = disposable
    }

    private fun requestChartData(id: ChartID): Single<CryptoCompareResponse<List<ChartEntry>>> {
        // Uses the symbol stored in preferences for this coin, or the chart id's own fromSymbol by
        // default.
        val fromSymbol = myPreferences.getSymbolOrDefault(id.cmcCoinId, id.fromSymbol)!!
        return when (id.range) {
            "1h" -> cryptoCompareApi.getHourChart(fromSymbol, id.toSymbol)
            "1d" -> cryptoCompareApi.getDayChart(fromSymbol, id.toSymbol)
            "7d" -> cryptoCompareApi.getWeekChart(fromSymbol, id.toSymbol)
            "1m" -> cryptoCompareApi.getMonthChart(fromSymbol, id.toSymbol)
            "3m" -> cryptoCompareApi.get3MonthChart(fromSymbol, id.toSymbol)
            "1y" -> cryptoCompareApi.getYearChart(fromSymbol, id.toSymbol)
            "all" -> cryptoCompareApi.getAllChart(fromSymbol, id.toSymbol)
            else -> cryptoCompareApi.getAllChart(fromSymbol, id.toSymbol)
        }
    }

    // Drops loading results once a successful result has been emitted.
    private fun <T> filterFirstLoading(): Predicate<Result<T, String>> {
        // Each call builds a new predicate, so the loaded flag is kept per stream. For Loading,
        // Success, Loading, the first two pass and the last is dropped.
        return object : Predicate<Result<T, String>> {
            private var loaded = false
            override fun test(result: Result<T, String>): Boolean {
                return when (result) {
                    is Result.Success -> {
                        loaded = true
                        true
                    }
                    is Result.Loading -> !loaded
                    else -> true
                }
            }
        }
    }
}
