package io.fendarex.hodler.data.models.price

/**
 * Identifies one stored price. toString() is the id the price is stored under (CoinPrice.id), so
 * prices are looked up by the ids' strings.
 */
data class CoinPriceID(val cmcCoinId: Long,
                       val fromSymbol: String,
                       val toSymbol: String)
