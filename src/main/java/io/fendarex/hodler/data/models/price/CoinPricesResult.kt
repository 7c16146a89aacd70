package io.fendarex.hodler.data.models.price

/**
 * Prices are being requested, the request failed, or the stored prices were read.
 */
sealed class CoinPricesResult {
    object Loading : CoinPricesResult()
    data class Error(val message: String) : CoinPricesResult()
    data class Success(val prices: List<CoinPrice>) : CoinPricesResult()
}
