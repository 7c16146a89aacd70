/*
 * Filters the coin list by search text and checks whether a picked pair has price data before the
 * view accepts it. Its repositories are injected from the app component as soon as it is built. On
 * attach it subscribes to `searchSubject` and `checkChartAvailable`, which the fragment feeds.
 * Only when no coins are stored locally does it also fetch the top coins, showing the loader while
 * it does.
 */
package io.fendarex.hodler.view.newalert.choosepair

import io.fendarex.hodler.HodlerApp
import io.fendarex.hodler.data.AlertRepository
import io.fendarex.hodler.data.CoinRepository
import io.fendarex.hodler.data.MyPreferences
import io.fendarex.hodler.extensions.withTimeout
import io.fendarex.hodler.utils.Logs
import io.fendarex.hodler.utils.Optional
import io.fendarex.hodler.view.base.mvp.MvpPresenter
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.subjects.PublishSubject
import javax.inject.Inject

class ChoosePairPresenter : MvpPresenter<IChoosePairView>() {

    @Inject
    lateinit var alertRepository: AlertRepository
    @Inject
    lateinit var myPreferences: MyPreferences
    @Inject
    lateinit var coinRepository: CoinRepository

    /**
     * Holds coin id, coin symbol and currency, in that order, as pushed by the fragment on each
     * tap.
     */
    val checkChartAvailable: PublishSubject<Triple<Long, String, String>> = PublishSubject.create()
    val searchSubject: PublishSubject<Optional<String>> = PublishSubject.create()

    init {
        HodlerApp.appComponent.injectChoosePairPresenter(this)
    }

    override fun onViewAttached(firstAttach: Boolean) {

        // `filterCoins` runs on the thread that calls `onNext`, and an empty Optional passes null,
        // meaning no filter.
        disposables.add(searchSubject
            .map { coinRepository.filterCoins(searchText = it.getValueOrNull()) }
            .subscribe { coins ->
                view.showCoins(coins)
            })

        // a pair can only be selected when chart data exists for it
        disposables.add(checkChartAvailable
            .doOnNext { view.setRefreshing(true) }
            .switchMapSingle { (coinId, coinSymbol, currency) ->
                val chartSymbol = myPreferences.getSymbolOrDefault(coinId, coinSymbol)
                // Without a chart symbol the pair is marked unavailable without a network call,
                // which leads to `showSearchError`.
                if (chartSymbol == null) {
                    Single.just(Triple(coinId, coinSymbol, false))
                } else {
                    // Any response other than a no-data error counts as available.
                    alertRepository.fetchLatestCoinPrice(chartSymbol, currency).withTimeout(5000)
                        .map { response -> Triple(coinId, coinSymbol, !response.isNoDataError()) }
                }
            }
            // A failed or timed-out check turns the indicator off before the next pick is taken.
            .observeOn(AndroidSchedulers.mainThread())
            .doOnError { view.setRefreshing(false) }
            .retry()
            .subscribe { (coinId, coinSymbol, available) ->
                view.setRefreshing(false)
                if (available) {
                    view.showPairSelected(coinId, coinSymbol)
                    return@subscribe
                }
                view.showSearchError(coinSymbol)
            })

        // fetch all coins if empty
        if (coinRepository.hasCoins()) {
            view.showCoinsLoading(false)
            return
        }

        val fetchSingle = coinRepository.fetchTopCmcCoins()
            .doOnSubscribe { view.showCoinsLoading(true) }

        // The error is only logged, and both outcomes hide the loader.
        disposables.add(fetchSingle.withTimeout(5000, 5)
            .subscribe({
                view.showCoinsLoading(false)
            }, { e ->
                Logs.logHodlerApi(ChoosePairPresenter::class.java, "Failed to fetch all coins", e)
                view.showCoinsLoading(false)
            }))
    }
}
