/*
 * Fetches coin data, social info, charts and a CryptoCompare id map from three network APIs,
 * stores it in Realm or preferences, and runs Realm queries over the stored coins. Each fetch goes
 * through applyNetworkSchedulers and then saveResponseToRealm, which writes inside an async Realm
 * transaction and emits the response only after that write succeeds. fetchTopCmcCoins feeds
 * storeCoins, which upserts the coins, saves market totals and the update time to preferences,
 * deletes coins missing from the response, and passes the coins to GlobalRepository. The query
 * methods read the default Realm instance and return live results or observables.
 */
package io.fendarex.hodler.data

import io.fendarex.hodler.HodlerApp
import io.fendarex.hodler.data.models.CmcCoin
import io.fendarex.hodler.data.models.Coin
import io.fendarex.hodler.data.models.CoinSocialInfo
import io.fendarex.hodler.data.models.chart.ChartEntry
import io.fendarex.hodler.data.models.global.GlobalMarketData
import io.fendarex.hodler.enums.CoinFilter
import io.fendarex.hodler.enums.CoinSort
import io.fendarex.hodler.extensions.applyNetworkSchedulers
import io.fendarex.hodler.extensions.asFirstObjectObservable
import io.fendarex.hodler.network.cryptocompare.CryptoCompareApi
import io.fendarex.hodler.network.cryptocompare.CryptoCompareResponse
import io.fendarex.hodler.network.general.MainApi
import io.fendarex.hodler.network.hodler.GetAllCoinsResponse
import io.fendarex.hodler.network.hodler.HodlerApi
import io.fendarex.hodler.utils.Logs
import io.fendarex.hodler.view.market.coins.CoinsPresenter
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.SingleOnSubscribe
import io.reactivex.functions.Cancellable
import io.realm.Case
import io.realm.Realm
import io.realm.RealmConfiguration
import io.realm.RealmResults
import io.realm.Sort
import io.realm.kotlin.oneOf
import java.util.ArrayList
import java.util.Date
import java.util.HashMap
import java.util.concurrent.TimeUnit
import javax.inject.Inject

class CoinRepository {

    @Inject
    lateinit var mainApi: MainApi
    @Inject
    lateinit var hodlerApi: HodlerApi
    @Inject
    lateinit var cryptoCompareApi: CryptoCompareApi
    @Inject
    lateinit var myPreferences: MyPreferences
    @Inject
    lateinit var globalRepository: GlobalRepository

    /**
     * The app component fills every lateinit dependency during construction, so the fields are set
     * before any other method can run.
     */
    init {
        HodlerApp.appComponent.injectCoinRepository(this)
    }

    /**
     * Runs inside the transaction opened by saveResponseToRealm. An empty coin list changes
     * nothing, so the last-updated date, the stored coins and the market totals all keep their
     * previous values.
     */
    private fun storeCoins(realm: Realm, response: GetAllCoinsResponse) {
        val coins = response.coins

        if (coins.isNotEmpty()) {
            // Date(Long) reads lastUpdated as milliseconds since the epoch.
            myPreferences.setCoinsLastUpdated(Date(response.lastUpdated))

            // Coins with a primary key that is already stored are overwritten in place, and new
            // ones are inserted.
            realm.copyToRealmOrUpdate(coins)

            // Null cap or volume counts as 0, and coins without an id are still summed but left
            // out of coinIds. Example: caps 100, null and 50 give totalCap 150.
            val coinIds = ArrayList<Long>()
            var totalCap = 0.0
            var totalVol = 0.0
            coins.forEach {
                it.id?.let { coinIds.add(it) }
                totalCap += it.marketCapUsd ?: 0.0
                totalVol += it.volume24hUsd ?: 0.0
            }
            myPreferences.setGlobalMarketData(GlobalMarketData(totalCap, totalVol))

            removeDeletedCoinsAsync(realm, coinIds.toTypedArray())

            globalRepository.saveSharesFromCoinsAsync(coins)
        }
    }

    /**
     * Deletes every stored CmcCoin whose id is not in coinIds. For example, stored ids 1, 2 and 3
     * with coinIds [1, 3] delete coin 2. An empty array skips the delete, so a response whose
     * coins all lack ids does not clear the table.
     */
    private fun removeDeletedCoinsAsync(realm: Realm, coinIds: Array<Long>) {
        if (coinIds.isNotEmpty()) {
            realm.executeTransactionAsync { bgRealm ->
                bgRealm.where(CmcCoin::class.java)
                        .not()
                        .`in`("id", coinIds)
                        .findAll()
                        .deleteAllFromRealm()
            }
        }
    }

    // Runs the block in an async Realm transaction and emits the value once the transaction succeeded
    private fun <T> saveResponseToRealm(value: T,
                                        configuration: RealmConfiguration? = null,
                                        block: (Realm, T) -> Unit): Single<T> {
        return Single.create(SingleOnSubscribe<T> { emitter ->
            val realm = if (configuration != null) Realm.getInstance(configuration) else Realm.getDefaultInstance()
            // Realm runs the block on its own background thread and passes it a separate Realm
            // instance. Blocks must therefore use the Realm argument they receive and not the
            // outer realm.
            val task = realm.executeTransactionAsync(
                    Realm.Transaction { block(it, value) },
                    Realm.Transaction.OnSuccess {
                        // After disposal the subscriber no longer wants a value, so the success
                        // callback emits nothing.
                        if (!emitter.isDisposed) {
                            emitter.onSuccess(value)
                        }
                    },
                    Realm.Transaction.OnError { emitter.onError(it) })
            // This also runs once the Single has emitted or failed, so it closes the instance on
            // every path.
            emitter.setCancellable(Cancellable {
                if (!task.isCancelled) {
                    task.cancel()
                }
                realm.close()
            })
        })
    }

    /**
     * The stored social info gets the requested id, which lets observeCoinSocialInfo find it with
     * the same id. Failed responses and responses with null data skip the write but are still
     * emitted.
     */
    fun fetchCoinSocialInfo(id: Long): Single<CryptoCompareResponse<CoinSocialInfo>> {
        return cryptoCompareApi.getCoinSocialInfo(id)
                .applyNetworkSchedulers()
                .flatMap { response ->
                    saveResponseToRealm(response) { realm, socialInfoResponse ->
                        if (socialInfoResponse.isSuccess() && socialInfoResponse.data != null) {
                            val coinSocialInfo = socialInfoResponse.data!!
                            coinSocialInfo.id = id
                            realm.copyToRealm(coinSocialInfo)
                        }
                    }
                }
    }

    /**
     * Any range string not listed, such as "6m", falls through to the all-time chart.
     */
    fun fetchChart(fromSymbol: String, toSymbol: String, range: String): Single<CryptoCompareResponse<List<ChartEntry>>> {
        return when (range) {
            "1h" -> cryptoCompareApi.getHourChart(fromSymbol, toSymbol)
            "1d" -> cryptoCompareApi.getDayChart(fromSymbol, toSymbol)
            "7d" -> cryptoCompareApi.getWeekChart(fromSymbol, toSymbol)
            "1m" -> cryptoCompareApi.getMonthChart(fromSymbol, toSymbol)
            "3m" -> cryptoCompareApi.get3MonthChart(fromSymbol, toSymbol)
            "1y" -> cryptoCompareApi.getYearChart(fromSymbol, toSymbol)
            else -> cryptoCompareApi.getAllChart(fromSymbol, toSymbol)
        }.applyNetworkSchedulers()
                .map(this::filterEmptyEntries)
    }

    /**
     * Changes the response's data in place and returns the same object. Only successful responses
     * with non-null data are filtered, and any other response passes through unchanged.
     */
    private fun filterEmptyEntries(response: CryptoCompareResponse<List<ChartEntry>>): CryptoCompareResponse<List<ChartEntry>> {
        val entries = response.data
        return if (response.isSuccess() && entries != null) {
            response.data = entries.filterNot { it.noData() }
            response
        } else response
    }

    /**
     * All and Favorites add no rank limit, while every other filter keeps coins whose rank is at
     * most getLimit(). The group keeps the name-or-symbol OR apart from the rank condition. A null
     * searchText applies no text match.
     */
    fun filterCoins(filter: CoinFilter = CoinFilter.All,
                    coinSort: CoinSort = CoinSort.default,
                    searchText: String?): RealmResults<CmcCoin> {
        val realm = Realm.getDefaultInstance()
        val query = realm.where(CmcCoin::class.java)

        if (filter != CoinFilter.All && filter != CoinFilter.Favorites)
            query.lessThanOrEqualTo("rank", filter.getLimit())

        if (searchText != null) {
            query
                    .beginGroup()
                    .contains("name", searchText, Case.INSENSITIVE)
                    .or()
                    .contains("symbol", searchText, Case.INSENSITIVE)
                    .endGroup()
        }

        return query
                .sort(coinSort.sort.getKey(), if (coinSort.ascending) Sort.ASCENDING else Sort.DESCENDING)
                .findAll()
    }

    /**
     * Matches coins whose id is among the favorite ids in preferences and sorts them the same way
     * as filterCoins.
     */
    fun getFavoriteCoins(coinSort: CoinSort): RealmResults<CmcCoin> {
        val realm = Realm.getDefaultInstance()
        val query = realm.where(CmcCoin::class.java)

        val favorites = myPreferences.getFavorites().toTypedArray()
        return query
                .oneOf("id", favorites)
                .sort(coinSort.sort.getKey(), if (coinSort.ascending) Sort.ASCENDING else Sort.DESCENDING)
                .findAll()
    }

    /**
     * Returns null when no stored coin has this id.
     */
    fun getCoin(id: Long): CmcCoin? {
        val realm = Realm.getDefaultInstance()
        return realm
                .where(CmcCoin::class.java)
                .equalTo("id", id)
                .findFirst()
    }

    /**
     * If no update is due, it emits Unit after a 1500 ms delay and makes no network call.
     * Otherwise the Single completes only after the coins are stored. Errors are logged with
     * CoinsPresenter as the source class and then passed on.
     */
    fun fetchTopCmcCoins(): Single<Unit> {
        return if (myPreferences.shouldUpdateCoins()) {
            hodlerApi
                    .getAllCoins(myPreferences.getCurrency())
                    .applyNetworkSchedulers()
                    .doOnError { Logs.logHodlerApi(CoinsPresenter::class.java, "Failed to fetch all coins", it) }
                    .flatMap { response ->
                        saveResponseToRealm(response) { realm, allCoinsResponse ->
                            storeCoins(realm, allCoinsResponse)
                        }
                    }
                    .map { Unit }
        } else {
            Single.just(Unit)
                    .delay(1500L, TimeUnit.MILLISECONDS)
                    .applyNetworkSchedulers()
        }
    }

    fun observeCoin(id: Long): Observable<CmcCoin> {
        val realm = Realm.getDefaultInstance()
        return realm.where(CmcCoin::class.java)
                .equalTo("id", id)
                .findAll()
                .asFirstObjectObservable()
    }

    /**
     * The block ignores the Realm instance and writes only to preferences. The empty transaction
     * still delays the emission until that write has run.
     */
    fun fetchAllCoins(): Single<CryptoCompareResponse<HashMap<String, Coin>>> {
        return cryptoCompareApi.getAllCoins()
                .applyNetworkSchedulers()
                .flatMap { response ->
                    saveResponseToRealm(response) { _, allCoinsResponse ->
                        if (allCoinsResponse.isSuccess() && allCoinsResponse.data != null) {
                            storeCompareIds(allCoinsResponse.data!!)
                        }
                    }
                }
    }

    /**
     * Entries whose Coin has a null id are left out. The remaining entries keep the response's map
     * keys.
     */
    private fun storeCompareIds(coins: HashMap<String, Coin>) {
        val map = HashMap<String, Long>()
        coins
                .forEach { (key, value) ->
                    value.id?.let { id -> map[key] = id }
                }
        myPreferences.setCoinCompareIds(map)
    }

    fun observeCoinSocialInfo(id: Long): Observable<CoinSocialInfo> {
        val realm = Realm.getDefaultInstance()
        return realm
                .where(CoinSocialInfo::class.java)
                .equalTo("id", id)
                .findAll()
                .asFirstObjectObservable()
    }

    /**
     * use closes the instance it opens. The result is true when at least one CmcCoin is stored.
     */
    fun hasCoins() = Realm
            .getDefaultInstance()
            .use {
                it.where(CmcCoin::class.java)
                        .findAll()
                        .isNotEmpty()
            }

}
