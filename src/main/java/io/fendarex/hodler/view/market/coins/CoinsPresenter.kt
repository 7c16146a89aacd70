/*
 * Drives a coin list screen by holding the chosen sort, filter and search text in subjects,
 * re-querying the repository whenever any of them or the saved favorites change, and passing the
 * results to the view. started() wires a top-coins fetch that drives the refresh and loading
 * indicators, the combined query stream, and search analytics. Clicks are forwarded only while
 * attached. Sort and filter are seeded in init, but no list is shown until searchSubject emits at
 * least once.
 */
package io.fendarex.hodler.view.market.coins

import io.fendarex.hodler.HodlerApp
import io.fendarex.hodler.data.CoinRepository
import io.fendarex.hodler.data.MyPreferences
import io.fendarex.hodler.data.models.CmcCoin
import io.fendarex.hodler.enums.CoinFilter
import io.fendarex.hodler.enums.CoinSort
import io.fendarex.hodler.extensions.retryWithDelay
import io.fendarex.hodler.extensions.timeoutWithLimit
import io.fendarex.hodler.utils.Optional
import io.fendarex.hodler.utils.analytics.Analytics
import io.fendarex.hodler.view.base.mvp.MvpPresenter
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function4
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import io.realm.RealmResults
import timber.log.Timber
import java.util.concurrent.TimeUnit
import javax.inject.Inject

class CoinsPresenter(defaultSort: CoinSort, defaultFilter: CoinFilter) : MvpPresenter<ICoinsView>() {
    companion object;

    @Inject lateinit var coinRepository: CoinRepository
    @Inject lateinit var myPreferences: MyPreferences

    /**
     * Records that the first fetch's loading state is settled, so the full loading indicator can
     * appear only before the first successful or skipped load.
     */
    private var topCoinsLoaded = false

    /**
     * BehaviorSubjects replay their last value, so the defaults pushed in init reach the combined
     * stream subscribed later in started(); searchSubject keeps no value.
     */
    val sortSubject = BehaviorSubject.create<CoinSort>()
    val filterSubject = BehaviorSubject.create<CoinFilter>()
    val searchSubject = PublishSubject.create<Optional<String>>()
    val coinClicks = PublishSubject.create<Long>()

    init {
        // Must run before started() or onViewAttached(), which read the lateinit fields.
        HodlerApp.appComponent.injectCoinsPresenter(this)

        sortSubject.onNext(defaultSort)
        filterSubject.onNext(defaultFilter)
    }

    override fun onViewAttached(firstAttach: Boolean) {
        // Each click waits out 100 ms of quiet, then any further click is dropped for 500 ms, so a
        // double tap 50 ms apart selects once.
        disposables.add(coinClicks
                .debounce(100, TimeUnit.MILLISECONDS)
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(view::showCoinSelected))
    }

    fun started() {
        Analytics.General.trackViewTopCoins()

        disposables.add(myPreferences.observeFavorites()
                .subscribe(view::showSelectedIds))

        disposables.add(coinRepository.fetchTopCmcCoins()
                .doOnSubscribe {
                    view.setRefreshing(true)

                    // If coins need updating on the first fetch, loading shows and the flag stays
                    // false until success; otherwise the flag is set now and loading stays hidden.
                    val shouldEnableLoading = topCoinsLoaded.not() && myPreferences.shouldUpdateCoins()

                    if (topCoinsLoaded.not()) {
                        if (shouldEnableLoading.not()) {
                            topCoinsLoaded = true
                        }
                    }

                    view.setLoading(shouldEnableLoading)
                }
                .retryWithDelay(5000L, 1)
                .timeoutWithLimit(60000L)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    view.setRefreshing(false)

                    // Only the first successful fetch clears loading; later refreshes touch only
                    // the refresh indicator.
                    if (topCoinsLoaded.not()) {
                        topCoinsLoaded = true
                        view.setLoading(false)
                    }
                }, {
                    it.printStackTrace()
                    view.setRefreshing(false)
                    view.showEmptyState()
                }))


        // Emits whenever any input changes after all four have emitted once; the favorites set
        // only triggers a requery.
        disposables.add(Observable.combineLatest<Optional<String>, CoinSort, CoinFilter, Set<Long>, Quad>(
                searchSubject,
                sortSubject.distinctUntilChanged(),
                filterSubject.distinctUntilChanged(),
                myPreferences.observeFavorites(),

                Function4<Optional<String>, CoinSort, CoinFilter, Set<Long>, Quad>
                { filterString, sort, filter, favorites ->
                    return@Function4 Quad(filterString, sort, filter, favorites)
                })
                .map { (search, sort, filter) ->
                    val searchString = if (search.isPresent) search.get() else null

                    // Skips building the log string when no Timber tree is planted.
                    if (Timber.treeCount() > 0) {
                        Timber.d("getActiveAlerts: search = $searchString, sort = (${sort.sort.getKey()}, ${sort.ascending}), filter = ${filter.getLimit()}")
                    }

                    // The favorites filter ignores the search text; the Boolean tells the view
                    // which mode it is showing.
                    when (filter) {
                        CoinFilter.Favorites -> {
                            val coins = coinRepository.getFavoriteCoins(sort)
                            return@map Pair<RealmResults<CmcCoin>, Boolean>(coins, true)
                        }
                        else -> {
                            val coins = coinRepository.filterCoins(filter, sort, searchString)
                            return@map Pair<RealmResults<CmcCoin>, Boolean>(coins, false)
                        }
                    }
                }
                .subscribe({ (coins, isFavorites) ->
                    view.showCoins(coins, isFavorites)
                }, { Timber.e(it) }))

        // Logs a term only after 500 ms without typing and not twice in a row, so quickly typing
        // "bt" then "btc" logs only "btc".
        disposables.add(searchSubject
                .debounce(500, TimeUnit.MILLISECONDS)
                .filter { it.isPresent }
                .map { it.get() }
                .distinctUntilChanged()
                .subscribe {
                    Analytics.CoinList.trackSearchCoin(it)
                })
    }

    /**
     * Carries one combined emission so map can destructure it.
     */
    private data class Quad(
            val first: Optional<String>,
            val second: CoinSort,
            val third: CoinFilter,
            val fourth: Set<Long>
    )
}
