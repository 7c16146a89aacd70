/*
 * Drives the coin detail screen: it resolves the coin's symbols once at construction, then on each
 * view attach wires subjects and repository streams into view calls for the chart, social info,
 * price alerts, markets, news and ad banners. The chart reloads whenever the range or target
 * currency changes, and only the latest request counts. Markets and news each fetch once
 * automatically, and flags kept across attaches stop repeat loads. Every subscription goes into
 * disposables, so it lives only as long as that attachment.
 */
package io.fendarex.hodler.view.coin

import io.fendarex.hodler.HodlerApp
import io.fendarex.hodler.data.AlertRepository
import io.fendarex.hodler.data.CoinRepository
import io.fendarex.hodler.data.MarketRepository
import io.fendarex.hodler.data.MyPreferences
import io.fendarex.hodler.data.NewsRepository
import io.fendarex.hodler.data.models.news.NewsCategory
import io.fendarex.hodler.data.models.news.NewsItem
import io.fendarex.hodler.extensions.timeoutWithRetry
import io.fendarex.hodler.network.cryptocompare.CryptoCompareResponse
import io.fendarex.hodler.utils.Logs
import io.fendarex.hodler.utils.Optional
import io.fendarex.hodler.utils.analytics.Analytics
import io.fendarex.hodler.view.base.mvp.MvpPresenter
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.BiFunction
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import io.realm.RealmResults
import timber.log.Timber
import java.util.concurrent.TimeUnit
import javax.inject.Inject

/**
 * The toSymbol argument only seeds toSymbolSubject, and cmcCoinId keys every coin, alert, market
 * and news lookup.
 */
class CoinPresenter(private val cmcCoinId: Long, toSymbol: String) : MvpPresenter<ICoinView>() {

    @Inject
    lateinit var myPreferences: MyPreferences
    @Inject
    lateinit var coinRepository: CoinRepository
    @Inject
    lateinit var alertRepository: AlertRepository
    @Inject
    lateinit var marketRepository: MarketRepository
    @Inject
    lateinit var newsRepository: NewsRepository

    /**
     * Stays null when the coin is not stored, and then market fetching is skipped.
     */
    private var slug: String? = null
    var cmcCoinSymbol: String? = null
    var coinSymbol: String? = null
        private set
    /**
     * Found from coinSymbol through preferences; when null, no social info is loaded.
     */
    private var coinId: Long? = null
    private var newsCategory: String? = null

    /**
     * These flags live in the presenter, not the view, so a later attach skips the automatic first
     * request once data has been shown.
     */
    private var newsLoaded = false
    private var marketLoaded = false

    val rangeSubject = PublishSubject.create<String>()
    val toSymbolSubject = BehaviorSubject.create<String>()
    val deleteAlertSubject = PublishSubject.create<String>()
    val newsActionSubject = PublishSubject.create<Triple<String, String, String?>>()
    val newsRequestSubject = PublishSubject.create<Unit>()
    val marketRequestSubject = PublishSubject.create<Unit>()

    init {
        HodlerApp.appComponent.injectCoinPresenter(this)

        val coin = coinRepository.getCoin(cmcCoinId)
        slug = coin?.slug
        if (coin?.symbol != null) {
            cmcCoinSymbol = coin.symbol
            // Preferences may map this coin to a different symbol than the stored one, and that
            // symbol is what chart and social requests use.
            coinSymbol = myPreferences.getSymbolOrDefault(coin.id!!, coin.symbol!!)
            coinSymbol?.let {
                coinId = myPreferences.getCoinIdBySymbol(it)
            }
        }

        // A null category hides the whole news section and skips all news wiring below.
        newsCategory = NewsCategory.cmcCoinidToCategoryName(cmcCoinId)

        // A BehaviorSubject replays this value to the combineLatest subscribed in onStart. The
        // chart then needs only a range emission to load.
        toSymbolSubject.onNext(toSymbol)
    }

    override fun onViewAttached(firstAttach: Boolean) {
        // Updates cmcCoinSymbol on each coin change, while coinSymbol keeps the value chosen at
        // construction.
        disposables.add(coinRepository.observeCoin(cmcCoinId).subscribe { coin ->
            view.showCoin(coin)
            cmcCoinSymbol = coin.symbol
        })

        // combineLatest waits until both a range and a currency have arrived, and
        // distinctUntilChanged drops repeated values. switchMapSingle drops a pending fetch when a
        // newer pair arrives, so a slow older chart cannot overwrite a newer one.
        disposables.add(Observable.combineLatest(rangeSubject.distinctUntilChanged(), toSymbolSubject.distinctUntilChanged(),
                BiFunction<String, String, Pair<String, String>> { range, toSymbol -> Pair(range, toSymbol) })
                .filter { coinSymbol != null }
                .doOnNext { view.setChartLoading(true) }
                .switchMapSingle {
                    // The currency travels with the response so the chart is drawn for the
                    // currency it was fetched in.
                    val toSymbol = it.second
                    val range = it.first
                    // Failures become an empty response instead of an error, so the stream
                    // survives and later ranges still load.
                    coinRepository.fetchChart(coinSymbol!!, toSymbol, range)
                            .timeoutWithRetry(3000)
                            .onErrorReturn { Timber.e(it); CryptoCompareResponse() }
                            .map { Pair(it, toSymbol) }
                }
                .subscribe({
                    view.setChartLoading(false)
                    // A success with null data is treated like any other failure and falls to the
                    // generic error branch.
                    if (it.first.isSuccess() && it.first.data != null) {
                        view.showChart(it.first.data!!, it.second)
                    } else if (it.first.isNoDataError()) {
                        view.showNoChartData()
                        Analytics.CoinScreen.trackErrorNoChartData(cmcCoinId)
                    } else {
                        view.showChartError()
                    }
                }, {
                    view.setChartLoading(false)
                    view.showChartError()
                    Timber.e(it)
                }))

        // With no symbol the filter above blocks every emission, so the no-data state is shown
        // here instead.
        if (coinSymbol == null) {
            view.showNoChartData()
            Analytics.CoinScreen.trackErrorNoChartData(cmcCoinId)
        }

        if (coinId != null) {
            disposables.add(coinRepository.observeCoinSocialInfo(coinId!!).subscribe(view::showSocialInfo))
            disposables.add(coinRepository.fetchCoinSocialInfo(coinId!!).subscribe({}, { Timber.e(it) }))
        } else {
            if (Timber.treeCount() > 0) {
                Timber.d("no coinId: cmcCoinId = $cmcCoinId, cmcCoinSymbol = $cmcCoinSymbol, coinSymbol = $coinSymbol, coinId = $coinId")
            }
        }

        // Alerts come from a one-time query, so they are shown only on the first attach.
        if (firstAttach) {
            view.showPriceAlerts(alertRepository.findActiveAlerts(cmcCoinId),
                    alertRepository.findTriggeredAlerts(cmcCoinId))
        }

        // Each emitted string goes straight to deletePriceAlert.
        disposables.add(deleteAlertSubject.subscribe(alertRepository::deletePriceAlert))

        // markets
        disposables.add(marketRequestSubject
                .doOnNext { view.setRefreshing(slug != null) }
                .debounce(1500, TimeUnit.MILLISECONDS)
                .filter { slug != null }
                .switchMapSingle {
                    marketRepository.fetchCoinMarkets(cmcCoinId, slug!!)
                            .timeoutWithRetry(5000)
                            .onErrorReturnItem(Optional.empty())
                }
                .subscribe({
                    // Set even when the fetch failed, so a failed load is not retried on the next
                    // attach.
                    marketLoaded = true
                    view.setRefreshing(false)
                    if (it.isPresent) {
                        view.showMarkets(it.get())
                    } else {
                        view.showError()
                    }
                }, {
                    Timber.e(it)
                    view.setRefreshing(false)
                    view.showError()
                }))

        if (!marketLoaded) {
            marketRequestSubject.onNext(Unit)
        }

        view.setNewsVisible(newsCategory != null)

        // news
        if (newsCategory != null) {
            disposables.add(newsRepository.observeCoinNews(newsCategory!!).subscribe(view::showNews))

            disposables.add(myPreferences.observeReadNews().subscribe(view::showReadNews))

            // Each Triple is (news id, message, source name). After the delay, events arrive on
            // another scheduler, so observeOn returns them to the main thread for the preference
            // and view calls.
            disposables.add(newsActionSubject
                    .delay(250, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe {
                        val id = it.first
                        val msg = it.second
                        val srcName = it.third

                        // Logs the same read event twice, once for this coin and once under the
                        // generic "Coin" source.
                        Analytics.News.trackReadCoinNews(msg, srcName, cmcCoinId)
                        Analytics.News.trackReadNews(msg, srcName, "Coin")

                        myPreferences.markNewsAsRead(id)
                        if (srcName != null) {
                            myPreferences.incrementReadNewsSource(srcName)
                        }

                        view.openNews(msg)
                    })

            // The loading state is set before throttling, so even dropped taps keep the spinner
            // showing until a result arrives.
            disposables.add(newsRequestSubject
                    .doOnNext {
                        if (!newsLoaded) {
                            view.setNewsLoading(true)
                        }
                    }
                    .throttleFirst(1000, TimeUnit.MILLISECONDS)
                    .flatMapSingle {
                        newsRepository.fetchCoinNews(newsCategory!!)
                                .doOnError { e -> Logs.logNewsNotifications(this, "fetch coin news error: ${e.message}", e) }
                                .timeoutWithRetry(5000)
                    }
                    .subscribe({ response ->
                        if (!newsLoaded) {
                            view.setNewsLoading(false)
                            if (response.isSuccess()) {
                                if (response.data != null && !response.data!!.isEmpty()) {
                                    // Marks the IDs as viewed and skips items whose id is null.
                                    myPreferences.markNewsAsViewed(response.data!!.mapNotNull { it.id })
                                    newsLoaded = true
                                    view.showNewsContent()
                                } else {
                                    // A successful but empty response hides the section rather
                                    // than showing an error.
                                    view.setNewsVisible(false)
                                }
                            } else {
                                view.showNewsError()
                            }
                        }
                    }, {
                        if (Timber.treeCount() > 0) {
                            Timber.e(it, "fetchNewsFeed error")
                        }
                        if (!newsLoaded) {
                            view.setNewsLoading(false)
                            view.showNewsError()
                        }
                    }))

            // Cached items show at once, and a fresh fetch is still requested to refresh them.
            if (!newsLoaded) {
                val queriedNews = newsRepository.queryNewsByCategory(newsCategory!!)
                if (!queriedNews.isEmpty()) {
                    newsLoaded = true
                    view.showNewsContent()
                }
                newsRequestSubject.onNext(Unit)
            }
        }

        // Each banner is updated only when its preference value changes, and an absent value is
        // passed to the view as null.
        disposables.add(myPreferences.observeAdsBannerCoin()
                .distinctUntilChanged()
                .subscribe {
                    view.showFooterAdsBanner(it.getValueOrNull())
                })

        disposables.add(myPreferences.observeAdsBannerNexo()
                .distinctUntilChanged()
                .subscribe {
                    view.showAdsBanner(it.getValueOrNull())
                })
    }

    /**
     * Returns stored news for this coin's category, or null when the coin has no news category.
     */
    fun queryCoinNews(): RealmResults<NewsItem>? {
        if (newsCategory != null) {
            return newsRepository.queryNewsByCategory(newsCategory!!)
        }
        return null
    }

}
