/*
 * Builds and stores top-ten market share breakdowns and exposes them as streams.
 * saveSharesFromCoinsAsync turns a coin list into two ranked lists, one by market cap and one by
 * 24h volume, each scaled against global totals read from MyPreferences. It then replaces the
 * stored CapMarketShare and VolumeMarketShare rows inside one Realm transaction. observeCapShares
 * and observeVolumeShares read those rows back sorted by rank, so they show whatever the latest
 * save wrote. fetchMarketCap is a separate network call for market cap data over a time range.
 */
package io.fendarex.hodler.data

import io.fendarex.hodler.HodlerApp
import io.fendarex.hodler.data.models.CmcCoin
import io.fendarex.hodler.data.models.global.CapMarketShare
import io.fendarex.hodler.data.models.global.VolumeMarketShare
import io.fendarex.hodler.extensions.addDisposable
import io.fendarex.hodler.extensions.applyIoSchedulers
import io.fendarex.hodler.extensions.asListCopyObservable
import io.fendarex.hodler.network.general.MainApi
import io.fendarex.hodler.network.general.MarketCapResponse
import io.fendarex.hodler.utils.Logs
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import io.realm.Realm
import io.realm.Sort
import java.util.Date
import javax.inject.Inject

class GlobalRepository {
    companion object {
        /**
         * Number of individual coins ranked before the rest are folded into one "others" entry, so
         * each share list holds at most eleven rows.
         */
        private const val capRankLimit = 10
        private const val volumeRankLimit = 10
    }

    @Inject
    lateinit var mainApi: MainApi

    @Inject
    lateinit var myPreferences: MyPreferences

    /**
     * Collects the subscriptions started by saveSharesFromCoinsAsync.
     */
    private val disposables = CompositeDisposable()

    init {
        // The @Inject fields are filled here, so mainApi and myPreferences are usable as soon as
        // the constructor returns.
        HodlerApp.appComponent.injectGlobalRepository(this)
    }

    fun fetchMarketCap(from: Date?, to: Date?): Single<MarketCapResponse> {
        // A missing start falls back to epoch 0 and a missing end to the current time, so passing
        // two nulls asks for the whole range up to now.
        val fromTimestamp = from?.time ?: 0L
        val toTimestamp = to?.time ?: Date().time

        return mainApi.getMarketCap(fromTimestamp, toTimestamp).applyIoSchedulers()
    }

    fun observeCapShares(): Observable<List<CapMarketShare>> {
        val realm = Realm.getDefaultInstance()
        return realm
                .where(CapMarketShare::class.java)
                .sort("rank", Sort.ASCENDING)
                .findAll()
                .asListCopyObservable(realm)
    }

    fun observeVolumeShares(): Observable<List<VolumeMarketShare>> {
        val realm = Realm.getDefaultInstance()
        return realm
                .where(VolumeMarketShare::class.java)
                .sort("rank", Sort.ASCENDING)
                .findAll()
                .asListCopyObservable(realm)
    }

    fun saveSharesFromCoinsAsync(allCoins: List<CmcCoin>) {
        // Building the lists and writing them both run on an io thread; a failure is only logged,
        // so the caller gets no signal either way.
        disposables.addDisposable(Single.just(allCoins)
                .subscribeOn(Schedulers.io())
                .map(Function<List<CmcCoin>, Pair<List<CapMarketShare>, List<VolumeMarketShare>>> { coins ->
                    Pair(capSharesFromTopCoins(coins), volumeSharesFromTopCoins(coins))
                })
                .doOnSuccess(Consumer<Pair<List<CapMarketShare>, List<VolumeMarketShare>>> { (capShares, volumeShares) ->
                    Realm.getDefaultInstance().use { it.executeTransaction(Realm.Transaction { realm ->
                        realm.where(CapMarketShare::class.java).findAll().deleteAllFromRealm()
                        // The old rows are deleted first so entries from an earlier save, such as
                        // a coin that left the top ten, do not linger; both tables change in the
                        // same transaction.
                        realm.copyToRealmOrUpdate(capShares)

                        realm.where(VolumeMarketShare::class.java).findAll().deleteAllFromRealm()
                        realm.copyToRealmOrUpdate(volumeShares)
                    }) }
                })
                .subscribe({
                }, { e ->
                    Logs.logError(this, "Failed to save shares from coins", e)
                }))
    }

    private fun capSharesFromTopCoins(list: List<CmcCoin>): ArrayList<CapMarketShare> {
        val results = arrayListOf<CapMarketShare>()

        // If no global market data has been stored yet, the result is empty, and saving that empty
        // list clears every stored cap share.
        val totalMarketCapUsd = myPreferences.getGlobalMarketData()?.totalMarketCapUsd
                ?: return results

        var rank = 1
        var sumOfCoinsCap = 0.0

        for (coin in list) { // should be sorted by market cap
            // Stops after ten coins; which ten depends on the order of the list passed in, since
            // this loop does not sort.
            if (rank > capRankLimit)
                break

            val capUsd = coin.marketCapUsd ?: 0.0
            // Example: a coin cap of 50 against a total of 500 gives 100 * 50 / 500 = 10 percent;
            // a coin with no cap counts as 0.
            val capPercent = 100 * capUsd / totalMarketCapUsd

            results.add(CapMarketShare().apply {
                this.rank = rank
                cmcCoinId = coin.id
                setCoin(true)
                name = coin.name
                symbol = coin.symbol
                this.capUsd = capUsd
                this.capPercent = capPercent.toFloat()
            })

            sumOfCoinsCap += capUsd

            rank++
        }

        // "others" item
        results.add(CapMarketShare().apply {
            // After ten coins rank is 11; with a shorter list, say three coins, the others entry
            // gets rank 4.
            this.rank = rank
            setCoin(false)
            // The part of the global total not covered by the listed coins, so the percents of all
            // rows add up to about 100.
            capUsd = totalMarketCapUsd - sumOfCoinsCap
            capPercent = (capUsd!! * 100 / totalMarketCapUsd).toFloat()
        })

        return results
    }

    private fun volumeSharesFromTopCoins(list: List<CmcCoin>): ArrayList<VolumeMarketShare> {
        val results = arrayListOf<VolumeMarketShare>()

        val total24hVolumeUsd = myPreferences.getGlobalMarketData()?.total24hVolumeUsd
                ?: return results

        var rank = 1
        var sumOfCoinsVolume = 0.0

        // Unlike the cap list, this one sorts by volume itself, highest first; coins with a null
        // volume sort to the end.
        for (coin in list.sortedByDescending { it.volume24hUsd }) {
            if (rank > volumeRankLimit)
                break

            val volume24hUsd = coin.volume24hUsd ?: 0.0
            val volume24hPercent = 100 * volume24hUsd / total24hVolumeUsd

            results.add(VolumeMarketShare().apply {
                this.rank = rank
                cmcCoinId = coin.id
                setCoin(true)
                name = coin.name
                symbol = coin.symbol
                this.volume24hUsd = volume24hUsd
                this.volume24hPercent = volume24hPercent.toFloat()
            })

            sumOfCoinsVolume += volume24hUsd

            rank++
        }

        // "others" item
        results.add(VolumeMarketShare().apply {
            this.rank = rank
            setCoin(false)
            // Same remainder rule as the cap list: global volume minus the volume of the listed
            // coins.
            this.volume24hUsd = total24hVolumeUsd - sumOfCoinsVolume
            this.volume24hPercent = (volume24hUsd!! * 100 / total24hVolumeUsd).toFloat()
        })

        return results
    }
}
