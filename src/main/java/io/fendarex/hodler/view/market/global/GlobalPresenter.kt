/*
 * Drives the global market screen by loading market-cap and volume history for a chosen time range
 * and pushing the results to the view. onViewAttached shows the stored global market data.
 * started() shows the cap and volume share lists and builds a chain on rangeSubject: each new
 * range becomes a date window, is fetched with a retry timeout, and is downsampled before the
 * charts or a retry option are shown. dataLoaded is shared between the chain and started(), so the
 * default range is requested only until one fetch has succeeded.
 */
package io.fendarex.hodler.view.market.global

import io.fendarex.hodler.HodlerApp
import io.fendarex.hodler.data.GlobalRepository
import io.fendarex.hodler.data.MyPreferences
import io.fendarex.hodler.data.models.global.MarketCapEntry
import io.fendarex.hodler.data.models.global.MarketVolumeEntry
import io.fendarex.hodler.extensions.withRetryTimeout
import io.fendarex.hodler.network.general.MarketCapResponse
import io.fendarex.hodler.utils.analytics.Analytics
import io.fendarex.hodler.view.base.mvp.MvpPresenter
import io.realm.RealmList
import io.reactivex.subjects.PublishSubject
import org.joda.time.DateTime
import timber.log.Timber
import java.util.Date

class GlobalPresenter(private val defaultRange: String) : MvpPresenter<IGlobalView>() {

    /**
     * Set only after a successful response, so later started() calls skip re-requesting the
     * default range.
     */
    private var dataLoaded = false

    lateinit var myPreferences: MyPreferences
    lateinit var globalRepository: GlobalRepository

    init {
        // Fills the lateinit fields; they are read first in onViewAttached and started(), so this
        // must run before those.
        HodlerApp.appComponent.injectGlobalPresenter(this)
    }

    override fun onViewAttached(firstAttach: Boolean) {
        disposables.add(myPreferences.observeGlobalMarketData().subscribe {
            view.showGlobalData(it.getValueOrNull())
        })
    }

    fun started() {
        Analytics.General.trackViewGlobalMarket()
        disposables.add(globalRepository.observeCapShares().subscribe(view::showCapShare))
        disposables.add(globalRepository.observeVolumeShares().subscribe(view::showVolumeShare))

        // Each started() call builds a new chain. Because rangeSubject is a PublishSubject, ranges
        // sent before this subscribe are lost. A failed fetch shows the retry, and the chain goes on
        // with the next range.
        disposables.add(rangeSubject
                .distinctUntilChanged()
                .doOnNext { view.setLoading(true) }
                .map(this::rangeToDates)
                .flatMapSingle {
                    // onErrorReturn turns a failed or timed-out fetch into a default
                    // MarketCapResponse, so an error inside flatMapSingle does not end the range
                    // chain.
                    globalRepository.fetchMarketCap(
                            it.first,
                            it.second
                    ).withRetryTimeout(5000)
                            .onErrorReturn { Timber.e(it); MarketCapResponse() }
                }
                .map {
                    // Both entry lists are non-null whenever success() is true; only then are they
                    // reduced to at most 151 points.
                    if (it.success()) {
                        it.capEntries = it.capEntries!!.downsample(150)
                        it.volumeEntries = it.volumeEntries!!.downsample(150)
                    }
                    return@map it
                }
                .subscribe({ response: MarketCapResponse ->

                    view.setLoading(false)

                    if (response.success()) {
                        dataLoaded = true
                        view.showMarketCharts(
                                response.capEntries!!,
                                response.volumeEntries!!
                        )
                    } else {
                        view.showRetry()
                    }

                }) {

                    view.setLoading(false)
                    view.showRetry();

                    Timber.e(it)
                })

        // The view must send later ranges itself; the chain's distinctUntilChanged starts empty,
        // so this default range always passes.
        if (!dataLoaded) {
            rangeSubject.onNext(defaultRange)
        }
    }

    /**
     * DATA RANGE
     */
    val rangeSubject = PublishSubject.create<String>()

    /**
     * The window ends at the current time, for example "7d" gives seven days ago to now. Any
     * unrecognised code falls back to twenty years.
     */
    private fun rangeToDates(range: String): Pair<Date, Date> {

        val now = DateTime()
        val then = when (range) {
            "1h" -> now.minusHours(1)
            "1d" -> now.minusDays(1)
            "7d" -> now.minusDays(7)
            "1m" -> now.minusMonths(1)
            "3m" -> now.minusMonths(3)
            "1y" -> now.minusYears(1)
            else -> now.minusYears(20)
        }

        return Pair(then.toDate(), Date());

    }

    /**
     * Picks evenly spaced points counted back from the end and then restores their order. For
     * example, with size 300 and maxPoints 150, step is 2.0, so indices 0, 2 … 300 are made and
     * 300 is dropped. The chosen elements are 299, 297 … 1, and after the reverse they run 1, 3 …
     * 299. The last element is always kept.
     */
    private fun RealmList<MarketCapEntry>.downsample(maxPoints: Int): RealmList<MarketCapEntry> {
        if (size <= maxPoints) return this

        val result = RealmList<MarketCapEntry>()

        val step = size.toFloat() / maxPoints
        val idx = (0..maxPoints)
                .map {
                    return@map (it.toFloat() * step).toInt()
                }
        idx
                .filter { it >= 0 && it < size }
                .forEach { result.add(this[(size - 1) - it]) }

        result.reverse();

        return result;
    }

    /**
     * Both downsample extensions erase to the same JVM signature, so this one needs its own JVM
     * name.
     */
    @JvmName("downsampleVolumes")
    private fun RealmList<MarketVolumeEntry>.downsample(maxPoints: Int): RealmList<MarketVolumeEntry> {
        if (size <= maxPoints) return this

        val result = RealmList<MarketVolumeEntry>()

        val step = size.toFloat() / maxPoints
        val idx = (0..maxPoints)
                .map {
                    return@map (it.toFloat() * step).toInt()
                }
        idx
                .filter { it >= 0 && it < size }
                .forEach { result.add(this[(size - 1) - it]) }

        result.reverse();

        return result;
    }

    companion object

}
