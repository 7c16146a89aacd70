package io.fendarex.hodler.data.models.price

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import java.util.Date

/**
 * The price of one coin in one target currency at updatedAt. A null price is a 'no data' row:
 * the API had no price for the pair.
 */
open class CoinPrice : RealmObject() {

    @PrimaryKey var id: String = ""
    var cmcCoinId: Long = -1
    var fromSymbol: String = ""
    var toSymbol: String = ""
    var price: Double? = null
    var updatedAt: Date = Date()

    /**
     * A price whose symbol matched no requested coin keeps cmcCoinId -1 and counts as having no
     * id, so it is not stored.
     */
    fun hasId(): Boolean = id.isNotEmpty() && cmcCoinId != -1L

    fun coinPriceID(): CoinPriceID = CoinPriceID(cmcCoinId, fromSymbol, toSymbol)

    companion object {

        fun createId(cmcCoinId: Long, fromSymbol: String, toSymbol: String): String =
                CoinPriceID(cmcCoinId, fromSymbol, toSymbol).toString()

        fun createNoData(cmcCoinId: Long, fromSymbol: String, toSymbol: String, date: Date): CoinPrice =
                CoinPrice().apply {
                    this.id = createId(cmcCoinId, fromSymbol, toSymbol)
                    this.cmcCoinId = cmcCoinId
                    this.fromSymbol = fromSymbol
                    this.toSymbol = toSymbol
                    this.updatedAt = date
                }

        /**
         * A parsed price, keyed by the API's symbols. The id and cmcCoinId are set once the
         * symbol is matched to the requested coin.
         */
        fun create(fromSymbol: String, toSymbol: String, price: Double, date: Date): CoinPrice =
                CoinPrice().apply {
                    this.fromSymbol = fromSymbol
                    this.toSymbol = toSymbol
                    this.price = price
                    this.updatedAt = date
                }
    }
}
