/*
 * Reads CmcCoin records from the default Realm and fetches the latest single-minute price from
 * CryptoCompareApi, using the same request as AlertRepository.fetchLatestCoinPrice. Its fields are
 * injected in init from HodlerApp.appComponent, so it can only be built after HodlerApp.onCreate
 * has assigned that field.
 */
package io.fendarex.hodler.data

import io.fendarex.hodler.HodlerApp
import io.fendarex.hodler.data.models.CmcCoin
import io.fendarex.hodler.data.models.chart.ChartEntry
import io.fendarex.hodler.enums.Exchange
import io.fendarex.hodler.extensions.asSingle
import io.fendarex.hodler.network.cryptocompare.CryptoCompareApi
import io.fendarex.hodler.network.cryptocompare.CryptoCompareResponse
import io.reactivex.Single
import io.realm.Realm
import javax.inject.Inject

class AssetRepository {

    @Inject lateinit var cryptoCompareApi: CryptoCompareApi
    @Inject lateinit var myPreferences: MyPreferences

    init {
        HodlerApp.appComponent.injectAssetRepository(this)
    }

    /**
     * Returns a managed coin or null. The default instance is left open, so the returned object
     * stays readable.
     */
    fun findCoinById(id: Long): CmcCoin? {
        return Realm.getDefaultInstance().where(CmcCoin::class.java).equalTo("id", id).findFirst()
    }

    fun fetchLatestCoinPrice(fromCurrency: String, toCurrency: String): Single<CryptoCompareResponse<List<ChartEntry>>> {
        return cryptoCompareApi.getCoinPrice(fromCurrency, toCurrency, 1, 1, Exchange.aggregateCode).asSingle()
    }
}
