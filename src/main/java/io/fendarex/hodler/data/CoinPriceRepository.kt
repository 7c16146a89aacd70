/*
 * Serves prices for lists of coin ids that share one target symbol, mixing rows cached in Realm
 * with fetches from CryptoCompare. coinPricesObservable emits the cached rows first and calls
 * requestCoinPrices when an id is missing or a row is stale. The fetch writes the response and any
 * 'no data' rows in one Realm transaction, and the changed rows then come back through the cached
 * stream. Loading and error states travel through a relay kept for each ids list, while a
 * Disposable kept for each list blocks duplicate requests. Both lateinit fields must be set before
 * the first fetch.
 */
package io.fendarex.hodler.data

import com.jakewharton.rxrelay2.BehaviorRelay
import io.fendarex.hodler.data.models.price.CoinPrice
import io.fendarex.hodler.data.models.price.CoinPriceID
import io.fendarex.hodler.data.models.price.CoinPricesResult
import io.fendarex.hodler.extensions.applyIoSchedulers
import io.fendarex.hodler.extensions.applyMainThreadSchedulers
import io.fendarex.hodler.extensions.asListCopyObservable
import io.fendarex.hodler.extensions.emit
import io.fendarex.hodler.extensions.retryWithDelay
import io.fendarex.hodler.network.cryptocompare.CoinPricesResponse
import io.fendarex.hodler.network.cryptocompare.CryptoCompareApi
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.realm.Realm
import io.realm.RealmConfiguration
import io.realm.kotlin.oneOf
import io.realm.kotlin.where
import timber.log.Timber
import java.util.Calendar
import java.util.Date

/**
 * This repository handles requests for coin prices with 'same to' currencies.
 */
class CoinPriceRepository {

    lateinit var cryptoCompareApi: CryptoCompareApi
    lateinit var myPreferences: MyPreferences

    /**
     * Keyed by the whole list, so the same ids in another order count as a different key; an entry
     * exists only while its request runs.
     */
    private val disposables = HashMap<List<CoinPriceID>, Disposable>()
    /**
     * Created in coinPricesObservable and removed when the last subscriber for that list leaves.
     */
    private val relays = HashMap<List<CoinPriceID>, BehaviorRelay<CoinPricesResult>>()

    /**
     * Links the requested coin to the symbol sent to CryptoCompare, which can be null, so response
     * rows can be mapped back.
     */
    private data class CryptoCompareCoinPriceID(val cmcCoinId: Long, val cmcFromSymbol: String,
                                                val ccFromSymbol: String?, val toSymbol: String)

    private fun fetchCoinPrices(ids: List<CoinPriceID>, toSymbol: String): Single<CoinPricesResponse> {

        val cmcAndCryptoCompareIds = ids.map {
            val ccFromSymbol = myPreferences.getSymbolOrDefault(it.cmcCoinId, it.fromSymbol)
            CryptoCompareCoinPriceID(it.cmcCoinId, it.fromSymbol, ccFromSymbol, it.toSymbol)
        }
        // Ids without a CryptoCompare symbol are left out of the query.
        val ccFromSymbols = cmcAndCryptoCompareIds.mapNotNull { it.ccFromSymbol }

        val queryFromSymbols = joinSymbols(ccFromSymbols)
        val realmConfiguration: RealmConfiguration? = null

        return cryptoCompareApi.getCoinPrices(queryFromSymbols, toSymbol)
                .applyIoSchedulers()

                // Save to realm and then emit
                .flatMap { responseResult ->

                    Single.create<CoinPricesResponse> { emitter ->
                        val realm = realmConfiguration?.let { Realm.getInstance(it) } ?: Realm.getDefaultInstance()
                        // Storing and pruning share one transaction, so both commit or neither
                        // does; the Single emits only after the commit.
                        val task = realm.executeTransactionAsync({
                            storeResponse(it, responseResult, cmcAndCryptoCompareIds, toSymbol)
                            deleteStalePrices(it)
                        }, {
                            // A subscriber that already left gets no emission.
                            if (!emitter.isDisposed) {
                                emitter.onSuccess(responseResult)
                            }
                        }, { t: Throwable ->
                            emitter.onError(t)
                        })
                        // Disposing the Single cancels a transaction that has not finished. This
                        // also runs once the Single has emitted or failed, so it closes the
                        // instance on every path.
                        emitter.setCancellable {
                            if (!task.isCancelled) {
                                task.cancel() // Cancel task if possible
                            }
                            realm.close()
                        }
                    }
                }
    }

    private fun storeResponse(realm: Realm, responseResult: CoinPricesResponse,
                              cmcAndCryptoCompareIds: List<CryptoCompareCoinPriceID>, toSymbol: String) {

        // On success, each returned price is stored, and each queried id absent from the response
        // gets a 'no data' row.
        if (responseResult.isSuccess()) {

            val coinPricesToSave = responseResult.coinPrices!! // coinPrices for sure aren't null here

            // If a few coins have no price, create 'no data' coin prices
            val noDataCmcAndCryptoCompareIds = cmcAndCryptoCompareIds
                    .filter { originId -> coinPricesToSave.none { it.fromSymbol == originId.ccFromSymbol } }

            // For example, if BTC and ETH are queried and only BTC comes back, one 'no data' row
            // is written for ETH.
            realm.copyToRealmOrUpdate(createNoDataPrices(noDataCmcAndCryptoCompareIds, toSymbol, responseResult.responseDate))

            for (coinPrice in coinPricesToSave) {

                // The CryptoCompare symbol is mapped back to the requested coin, and the first
                // match wins if two ids share a symbol; with no match, the row gets -1 and an
                // empty symbol.
                val id = cmcAndCryptoCompareIds.firstOrNull { it.ccFromSymbol == coinPrice.fromSymbol }
                coinPrice.cmcCoinId = id?.cmcCoinId ?: -1L // Save original cmcCoinId
                coinPrice.fromSymbol = id?.cmcFromSymbol ?: ""
                // The key is built from the original coin, not the symbol CryptoCompare returned.
                coinPrice.id = CoinPrice.createId(coinPrice.cmcCoinId, coinPrice.fromSymbol, coinPrice.toSymbol)
            }
            realm.copyToRealmOrUpdate(coinPricesToSave.filter { it.hasId() }) // Save to Realm after successful network request
        }
        else if (responseResult.isNoDataError()) { // Save 'no data' to realm
            realm.copyToRealmOrUpdate(createNoDataPrices(cmcAndCryptoCompareIds, toSymbol, responseResult.responseDate))
        }
    }

    // Remove prices updated more than 24 hours ago
    private fun deleteStalePrices(realm: Realm) {
        val calendar = Calendar.getInstance()
        calendar.time = Date()
        // At 12:00 this deletes rows updated before 12:00 the previous day, and it does so for all
        // coins, not only the ones fetched.
        calendar.add(Calendar.HOUR, -24)
        val time = calendar.time
        realm.where<CoinPrice>().lessThan("updatedAt", time).findAll().deleteAllFromRealm()
    }

    // Create 'no data' coin prices
    private fun createNoDataPrices(noDataCmcAndCryptoCompareIds: Collection<CryptoCompareCoinPriceID>, toSymbol: String,
                                   responseDate: Date): List<CoinPrice> {
        // Each row carries the response date as its timestamp.
        return noDataCmcAndCryptoCompareIds.map {
            CoinPrice.createNoData(it.cmcCoinId, it.cmcFromSymbol, toSymbol, responseDate)
        }
    }

    private fun requestCoinPrices(ids: List<CoinPriceID>) {

        // A request for this exact list is already running.
        if (disposables.containsKey(ids)) {
            return
        }

        // If no relay exists for the list, nothing is emitted.
        relays[ids]?.emit(CoinPricesResult.Loading)

        // coinPricesObservable has already rejected lists with mixed toSymbol values, so the first
        // one stands for all.
        val toSymbol = ids[0].toSymbol

        val period = 5000L
        val retries = 2
        val source = fetchCoinPrices(ids, toSymbol)
                .doOnError {
                    // This sits before the retry, so every failed attempt is logged, but only when
                    // a Timber tree is planted.
                    if (Timber.treeCount() > 0) {
                        Timber.e("fetchCoinPrices error: ${it.message}")
                    }
                }
        // doFinally clears the entry on success, error or disposal so that a later stale check can
        // request again. The success value is dropped because the Realm change reaches subscribers
        // anyway. The error reaches the relay only after the retries are used up, and the empty
        // error handler keeps RxJava from raising it as unhandled.
        val disposable = source.retryWithDelay(period, retries)
                .doFinally(Action { disposables.remove(ids) })
                .doOnError {
                    val errorResult = CoinPricesResult.Error("Can't fetch coin prices: ${it.message}")
                    relays[ids]?.emit(errorResult)
                }
                .subscribe( { }, { })

        disposables[ids] = disposable
    }

    /**
     * ["BTC","ETH"] becomes "BTC,ETH", and an empty list becomes "".
     */
    private fun joinSymbols(symbols: List<String>): String = symbols.fold("") { acc: String, s: String ->
        if (acc.length > 0) "$acc,$s" else s
    }

    // Get prices from Realm
    fun coinPricesCopyObservable(ids: List<CoinPriceID>): Observable<List<CoinPrice>> {
        val realm = Realm.getDefaultInstance()
        val query = realm.where<CoinPrice>()
        val realmResults = query
                .oneOf("id", ids.map { it.toString() }.toTypedArray())
                .findAll()

        return realmResults.asListCopyObservable(realm)
    }

    fun coinPricesObservable(ids: List<CoinPriceID>): Observable<CoinPricesResult> {

        // These early returns emit one Error and complete without creating a relay.
        if (ids.isEmpty()) {
            return Observable.just(CoinPricesResult.Error("Ids list is empty"))
        }
        else if (!ids.all { it.toSymbol == ids[0].toSymbol } ) {
            return Observable.just(CoinPricesResult.Error("All ids must have the same toSymbol"))
        }

        // One relay per ids list, shared by all subscribers
        if (!relays.containsKey(ids)) {
            // BehaviorRelay replays the latest Loading or Error state to a new subscriber.
            relays[ids] = BehaviorRelay.create<CoinPricesResult>()
        }
        return Observable.merge(

                coinPricesCopyObservable(ids) // Get offline data first
                        .doOnNext {
                            // This runs on every Realm emission. With ids A and B and only A
                            // cached, or with any row older than two minutes, a request starts,
                            // and the disposables check stops duplicates while it is in flight.
                            val hasAllIds = ids.all { id -> it.any { coinPrice -> coinPrice.coinPriceID() == id } }
                            val hasStale = it.any { CoinPriceValidator.isStale(it) }
                            if (!hasAllIds || hasStale) { // Check if all ids presented in results and all prices relevant
                                requestCoinPrices(ids)
                            }
                        }
                        .map { CoinPricesResult.Success(it) }, // Map List<CoinPrice> to CoinPricesResult

                relays[ids]!!) // Relay catches updates from requests

                // The relay and its request go only when the last subscriber of these ids has left.
                .doFinally(Action {
                    // RxJava's doFinally disposes the upstream before running this block, so this
                    // subscriber's relay subscription is already gone.
                    if (relays[ids]?.hasObservers() != true) {
                        relays.remove(ids)
                        // Disposing cancels the fetch, and through setCancellable it also cancels
                        // any pending Realm transaction.
                        disposables[ids]?.dispose()
                    }
                })

                .applyMainThreadSchedulers()
    }
}
