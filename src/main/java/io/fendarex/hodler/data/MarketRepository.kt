/*
 * Fetches the market list for one coin by its slug and parses the raw response body into market
 * items tagged with the given coin id, with threading set by applySchedulers. A response that
 * fails to parse is logged and becomes an empty Optional, so the Single errors only when the
 * request itself fails.
 */
package io.fendarex.hodler.data

import io.fendarex.hodler.data.models.market.CoinMarketItem
import io.fendarex.hodler.extensions.applySchedulers
import io.fendarex.hodler.network.general.CoinMarketParser
import io.fendarex.hodler.network.general.MainApi
import io.fendarex.hodler.utils.Logs
import io.fendarex.hodler.utils.Optional
import io.reactivex.Single
import javax.inject.Inject

class MarketRepository {

    @Inject lateinit var mainApi: MainApi
    @Inject lateinit var myPreferences: MyPreferences

    fun fetchCoinMarkets(coinId: Long, coinSlug: String): Single<Optional<List<CoinMarketItem>>> {
        return mainApi.getCoinMarkets(coinSlug)
                .map {
                    try {
                        // The whole body is read as a string here, so a failure while reading it
                        // is caught below along with parse errors.
                        val markets = CoinMarketParser.parse(it.string(), coinId)
                        Optional.of(markets)
                    } catch (e: Exception) {
                        // Only the message is logged; the exception is swallowed and replaced by
                        // an empty result.
                        Logs.logHodlerApi(this, "fetchCoinMarkets parse error: ${e.message}")
                        Optional.empty()
                    }
                }.applySchedulers()

    }

    companion object

}
