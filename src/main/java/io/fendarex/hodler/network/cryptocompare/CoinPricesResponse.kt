/*
 * Carries one price request's result (response time, parsed prices or error text) and sorts it
 * into success or a no-data error.
 */
package io.fendarex.hodler.network.cryptocompare

import io.fendarex.hodler.data.models.price.CoinPrice
import java.util.Date

data class CoinPricesResponse(
    var responseDate: Date,
    var coinPrices: List<CoinPrice>?,
    var error: String?
) {

    /**
     * Matches by prefix only, so the error text may continue with any wording.
     */
    fun isNoDataError(): Boolean =
        error != null && error!!.startsWith(ERROR_NO_DATA_PREFIX)

    fun isSuccess(): Boolean =
        error == null && coinPrices != null

    companion object {

        private const val ERROR_NO_DATA_PREFIX = "There is no data for"

    }
}
